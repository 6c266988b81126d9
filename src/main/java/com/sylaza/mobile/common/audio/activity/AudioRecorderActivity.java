/*
 * Records a voice clip into an "audios" folder under the app's sdcard path and returns its path to
 * the caller. In the default manual mode the mic button is held to record: press starts
 * AudioRecorder and release stops it. A clip held 800 ms or longer is returned with SUCCESS_CODE
 * and the activity finishes, while a shorter one is deleted and the user is asked to retry.
 * onDestroy releases the recorder however the activity ends.
 */
package com.sylaza.mobile.common.audio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylaza.mobile.R;
import com.sylaza.mobile.app.MobileAppInfo;
import com.sylaza.mobile.common.audio.record.impl.AudioRecorder;
import com.sylaza.mobile.common.audio.util.AudioConstant;
import com.sylaza.mobile.ui.helper.HintHelper;
import com.sylaza.mobile.util.FileUtil;

import java.io.File;

/**
 * 录音机.
 */
public class AudioRecorderActivity extends Activity {
	
	/** 录音机 */
	private AudioRecorder audioRecorder;
	/** 是否自动播放 */
	private boolean autoPlay;
	/** 录音的图标 */
	private ImageButton micButton;
	/** 录音的描述 */
	private TextView textView;
	/** 数据结果 */
	private Intent result;
	/** 最短录音时间 800毫秒 */
	private long MIN_DURATION = 800;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_recorder);
		micButton = (ImageButton) findViewById(R.id.micButton);
		textView = (TextView) findViewById(R.id.recordLabel);
		audioRecorder = new AudioRecorder(MobileAppInfo.getSdcardAppPath(this) + File.separator + "audios");
		
		Intent intent = getIntent();
		// A missing extra means manual mode.
		autoPlay = intent.getBooleanExtra(AudioConstant.IS_AUTO_PLAY, false);
		if (!autoPlay) {
			manualRecording();
		} else {
			autoRecording();
		}
	}
	
	/**
	 * 手动录音：按下不松开
	 */
	private void manualRecording() {
		micButton.setOnTouchListener(new View.OnTouchListener() {
			// Press time, kept in the listener so the release event can measure the hold.
			private long start;//开始
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {//按下
					// A start failure is only printed; the button and label still switch to the
					// recording state.
					try {
						audioRecorder.start();
					} catch (Exception e) {
						error(e);
					}
					start = System.currentTimeMillis();
					micButton.setImageResource(R.drawable.record_mic_press);
					textView.setText(getResources().getString(R.string.recording));
				} else if (action == MotionEvent.ACTION_UP) {//弹起
					long end = System.currentTimeMillis();
					try {
						audioRecorder.stop();
					} catch (Exception e) {
						error(e);
					}
					micButton.setImageResource(R.drawable.record_mic_normal);
					textView.setText(getResources().getString(R.string.pressTip));
					File file = audioRecorder.getRecordFile();
					// Example: press at 10000 ms and release at 10500 ms gives 500, below 800, so
					// the file is deleted and the activity stays open for another try.
					if (end - start < MIN_DURATION) {//录音时间太短
						FileUtil.deleteFile(file.getAbsolutePath());
						HintHelper.tip(AudioRecorderActivity.this, "时间太短了,再来一次吧!");
					} else {
						result = new Intent();
						result.putExtra(AudioConstant.RECORD_PATH, file.getAbsolutePath());
						AudioRecorderActivity.this.setResult(AudioConstant.SUCCESS_CODE, result);
						AudioRecorderActivity.this.finish();
					}
				}
				// Returning false does not consume the event, leaving it to the button's own
				// handling.
				return false;
			}
		});
	}
	
	/**
	 * 自动录音：显示录音中的状态
	 */
	private void autoRecording() {
		// Only shows the recording icon and label; no recording is started here.
		micButton.setImageResource(R.drawable.record_mic_press);
		textView.setText(getResources().getString(R.string.recording));
	}
	
	/**
	 * 调用失败
	 */
	private void error(Exception e) {
		e.printStackTrace();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A failure while releasing is printed rather than thrown out of onDestroy.
		try {
			audioRecorder.release();
		} catch (Exception e) {
			error(e);
		}
	}

}
