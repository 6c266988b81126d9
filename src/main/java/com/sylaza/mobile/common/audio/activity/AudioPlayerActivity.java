/*
 * Plays one audio file named by a path in the launching Intent. onCreate checks the file and binds
 * to AudioPlayerService; when the connection arrives the binder gets the file, a spectrum view
 * tied to the player's audio session is shown, and playback starts. Completion finishes the
 * activity, and onDestroy unbinds only if the bind request succeeded.
 */
package com.sylaza.mobile.common.audio.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sylaza.mobile.common.audio.play.AudioPlayerService;
import com.sylaza.mobile.common.audio.play.impl.AudioPlayerBinder;
import com.sylaza.mobile.common.audio.util.AudioConstant;
import com.sylaza.mobile.common.audio.util.SpectrumView;

import java.io.File;

/**
 * 音频播放Activity
 */
public class AudioPlayerActivity extends Activity {
	
	/** 文件 */
	private File audioFile;
	/** 音频绑定机 */
	private AudioPlayerBinder audioPlayerBinder = null;
	/** 解析控件的高度 */
	private float VISUALIZER_HEIGHT = 100;
	/** 解析控件 */
	private SpectrumView mVisualizerView;
	/** 线性布局 */
	private LinearLayout mLinearLayout;
	/** Intent */
	private Intent result;
	/** 绑定成功?  */
	private boolean isRegister;
	/** 服务连接建立 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			isRegister = true;
			audioPlayerBinder = (AudioPlayerBinder) binder;
			// The file must be set before play, which throws if the file does not exist.
			audioPlayerBinder.setAudioFile(audioFile);
			// Closing the activity when playback completes leads to onDestroy and so to the
			// unbind.
			audioPlayerBinder.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					AudioPlayerActivity.this.finish();
				}
			});
			// The view is built here rather than in onCreate because it needs the player's audio
			// session id, known only once the binder has arrived.
			showDisplay();
			try {
				audioPlayerBinder.play();
			} catch (Exception e) {
				error(e);
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioPlayerBinder.release();
		}
	};
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Intent intent = getIntent();
		String path = intent.getStringExtra(AudioConstant.AUDIO_PATH);
		result = new Intent();
		// Result code 1 with an empty Intent is set before any check, so the caller receives it on
		// every path.
		setResult(1, result);
		
		// With no path or a missing file nothing is bound and isRegister stays false, so onDestroy
		// skips the unbind.
		if (path == null) {
			return;
		}
		audioFile = new File(path);
		if (!audioFile.exists()) {
			return;
		}
		Intent service = new Intent(AudioPlayerActivity.this, AudioPlayerService.class);
		// 绑定请求成功即需在onDestroy中解绑,即使连接尚未建立
		isRegister = bindService(service, connection, Context.BIND_AUTO_CREATE);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegister) {
			unbindService(connection);
		}
	}
	
	/**
	 * 显示播放样式
	 */
	private void showDisplay() {
		mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		int audioSessionId = audioPlayerBinder.getMediaPlayer().getAudioSessionId();
		mVisualizerView = new SpectrumView(this, audioSessionId);
		// Full width; the height is 100 scaled by screen density, so at density 2.0 it is 200
		// pixels.
		mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) (VISUALIZER_HEIGHT * getResources()
						.getDisplayMetrics().density)));
		mLinearLayout.addView(mVisualizerView);
		setContentView(mLinearLayout);
	}
	
	/**
	 * 调用失败
	 */
	private void error(Exception e) {
		e.printStackTrace();
	}
	
}
