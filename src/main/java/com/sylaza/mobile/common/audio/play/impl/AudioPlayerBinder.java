/*
 * Wraps one MediaPlayer and is handed out by AudioPlayerService's onBind. setAudioFile must come
 * before play, which resets the player, loads the file and prepares it; pause and keepOn work as a
 * pair through pauseFlag. release frees the player, and the next play builds a new one through
 * init.
 */
package com.sylaza.mobile.common.audio.play.impl;

import android.media.MediaPlayer;
import android.os.Binder;

import com.litesuits.android.log.Log;
import com.sylaza.mobile.common.MobileException;
import com.sylaza.mobile.common.audio.play.IAudioPlayer;

import java.io.File;

/**
 * 音频播放器绑定机
 */
public class AudioPlayerBinder extends Binder implements IAudioPlayer {
	/** Media */
	private MediaPlayer mediaPlayer;
	/** 音频的文件 */
	private File audioFile;
	/** 暂停标志  */
	private boolean pauseFlag;
	/**
	 * 初始化数据
	 */
	public AudioPlayerBinder() {
		init();
	}
	/**
	 * 初始化
	 */
	private void init() {
		// The player is recreated only when release has cleared it, so a released binder can play
		// again.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
	}
	/* (non-Javadoc)
	 * @see com.sylaza.mobile.common.audio.play.IAudioPlayer#play()
	 */
	@Override
	public void play() throws Exception {
		play(0);
	}
	/* (non-Javadoc)
	 * @see com.sylaza.mobile.common.audio.play.IAudioPlayer#play(int)
	 */
	@Override
	public void play(final int position) throws Exception {
		// A null audioFile, when setAudioFile was never called, fails here with a
		// NullPointerException.
		if (!audioFile.exists()) {
			throw new MobileException("音频文件不存在:" + audioFile);
		}
		init();
		// reset returns the player to the idle state from any state, which setDataSource requires.
		mediaPlayer.reset();
		Log.i("Test", "%1:" + audioFile.getAbsolutePath());
		mediaPlayer.setDataSource(audioFile.getAbsolutePath());
		Log.i("Test", "%2:");
		// prepare() is synchronous, but its prepared event still goes through the looper, so the
		// listener attached below starts playback.
		mediaPlayer.prepare();
		Log.i("Test", "%3:");
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("Test", "%4:");
				mp.start();
				Log.i("Test", "%5:");
				// The position is in milliseconds: play(5000) starts and then jumps to 5 seconds,
				// while 0 plays from the beginning.
				if (position > 0) {
					mp.seekTo(position);
					Log.i("Test", "%6:");
				}
			}
		});
	}
	/* (non-Javadoc)
	 * @see com.sylaza.mobile.common.audio.play.IAudioPlayer#pause()
	 */
	@Override
	public void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			// Set only when a playing track was actually paused, so keepOn never starts a stopped
			// or unstarted player.
			pauseFlag = true;
		}
	}
	/* (non-Javadoc)
	 * @see com.sylaza.mobile.common.audio.play.IAudioPlayer#keepOn()
	 */
	@Override
	public void keepOn() {
		if (pauseFlag) {
			mediaPlayer.start();
			pauseFlag = false;
		}
	}
	/* (non-Javadoc)
	 * @see com.sylaza.mobile.common.audio.play.IAudioPlayer#stop()
	 */
	@Override
	public void stop() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}
	/* (non-Javadoc)
	 * @see com.sylaza.mobile.common.audio.play.IAudioPlayer#reset()
	 */
	@Override
	public void reset() throws Exception {
		// While playing, this only rewinds; otherwise it reloads and plays the file from the
		// start, which throws if the file is gone.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
		} else {
			play(0);
		}
	}
	/* (non-Javadoc)
	 * @see com.sylaza.mobile.common.audio.play.IAudioPlayer#setAudioFile(java.io.File)
	 */
	@Override
	public void setAudioFile(File audioFile) {
		// Any current track is stopped before the file changes.
		stop();
		this.audioFile = audioFile;
	}
	/* (non-Javadoc)
	 * @see com.sylaza.mobile.common.audio.play.IAudioPlayer#release()
	 */
	@Override
	public void release() {
		// Thanks to the null check, a second release does nothing; getMediaPlayer returns null
		// until the next play.
		if (mediaPlayer != null) {
			stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	/* (non-Javadoc)
	 * @see com.sylaza.mobile.common.audio.play.IAudioPlayer#getMediaPlayer()
	 */
	@Override
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
}
