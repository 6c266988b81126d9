package com.sylaza.mobile.common.simplemedia.media;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.File;
import java.io.IOException;

/**
 * 迷你播放器：载入音频文件以获取其时长
 */
public class MiniPlayer {
	private MediaPlayer mediaPlayer;
	private File file;

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * 载入文件，就绪后回调listener；载入失败时不回调
	 * @param listener 就绪监听
	 */
	public void prepare(OnPreparedListener listener) {
		if (mediaPlayer != null) {
			// Releases the previous player so repeated prepare calls leave only one.
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(file.getAbsolutePath());
			mediaPlayer.setOnPreparedListener(listener);
			// Returns at once. The duration is valid only after the listener fires, and a failed
			// load never fires it.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 时长(毫秒)
	 */
	public int getDuration() {
		// Needs prepare() first; before that mediaPlayer is null.
		return mediaPlayer.getDuration();
	}
}
