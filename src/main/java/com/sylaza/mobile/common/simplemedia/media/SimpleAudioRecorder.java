/*
 * Records microphone audio into 3GP files in one directory, creating the directory if needed.
 * start builds a fresh MediaRecorder for each take, and stop ends and frees it. The last file
 * stays available through getCurrentFile and openPlayer.
 */
package com.sylaza.mobile.common.simplemedia.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class SimpleAudioRecorder {
	private MediaRecorder mediaRecorder;
	private File storageFile;
	private File storageDir;
	private boolean isRecord;
	private String NAME_PRE = "sr";
	public SimpleAudioRecorder(File dir){
		if(!dir.exists())
			dir.mkdirs();
		storageDir = dir;
	}
	
	public void start() throws IllegalStateException, IOException{
		// Calling start while recording does nothing, so a second press cannot open another file.
		if(!isRecord){
			// 释放上次启动失败时留下的录音机
			release();
			mediaRecorder = new MediaRecorder(); 
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			//创建录音文件
			storageFile = new File(storageDir, NAME_PRE + System.currentTimeMillis() + ".3gp");
			mediaRecorder.setOutputFile(storageFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			isRecord = true;
		}
	}
	public void stop(){
		if(isRecord){
			// The flag is cleared before stop, which can throw, so the recorder never stays marked
			// as recording.
			isRecord = false;
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				// Nothing
			}
		}
		release();
	}
	
	public void release(){
		try {
			// Before the first start mediaRecorder is null, and the catch absorbs the resulting
			// exception.
			mediaRecorder.release();
		} catch (Exception e) {
			// Nothing
		}
	}
	
	public File getCurrentFile(){
		return storageFile;
	}
	
	public File[] getAllFile(){
		return storageDir.listFiles();
	}
	
	public void openPlayer(Context context){
		openPlayer(context, storageFile);
	}
	
	public void openPlayer(Context context, File audio){
		Uri uri = Uri.fromFile(audio);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The recordings are 3GP files.
		it.setDataAndType(uri, "audio/3gpp");
		context.startActivity(it);
	}
}
