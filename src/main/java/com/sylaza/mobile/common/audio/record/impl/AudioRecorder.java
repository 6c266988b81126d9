package com.sylaza.mobile.common.audio.record.impl;

import android.media.MediaRecorder;

import com.litesuits.android.log.Log;
import com.sylaza.mobile.common.audio.record.IAudioRecorder;
import com.sylaza.mobile.util.FileUtil;

import java.io.File;

/**
 * 录制器 *
 */
public class AudioRecorder implements IAudioRecorder {

	private MediaRecorder mediaRecorder;

	private File recordFile;

	private String basePath;

	public AudioRecorder(String basePath) {
		this.basePath = basePath;
		mediaRecorder = new MediaRecorder();
	}

	/**
	 * MediaRecorder requires source, then output format, then encoder in this order; start() runs
	 * this before it sets the output file each time, because stop() returns the recorder to its
	 * initial state.
	 */
	private void initMediaRecorder() {
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
	}

	@Override
	public void start() throws Exception {
		FileUtil.createDir(basePath);
		// The file name is the current time in milliseconds, so each start() call writes a new
		// file rather than overwriting the last one.
		recordFile = new File(FileUtil.connectFilePath(basePath,
				System.currentTimeMillis() + ".3gp"));
		Log.i("Test", "$1:" + recordFile.getAbsolutePath());
		initMediaRecorder();
		// The output file must be set before prepare(); prepare() and start() may throw, and the
		// exception is passed to the caller.
		mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
		Log.i("Test", "$2:" + mediaRecorder);
		mediaRecorder.prepare();
		Log.i("Test", "$3");
		mediaRecorder.start(); // Recording is now started
		Log.i("Test", "$4");
	}

	@Override
	public void stop() throws Exception {
		// MediaRecorder.stop() throws if called when recording was never started.
		mediaRecorder.stop();
	}

	@Override
	public void release() throws Exception {
		// After release() this instance cannot record again, because the MediaRecorder is created
		// only in the constructor.
		mediaRecorder.release();
	}

	@Override
	public File getRecordFile() {
		// Null until start() has run; afterwards it points to the file from the most recent
		// start().
		return recordFile;
	}
}
