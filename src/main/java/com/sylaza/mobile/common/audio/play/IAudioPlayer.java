package com.sylaza.mobile.common.audio.play;

import android.media.MediaPlayer;

import java.io.File;

/**
 * 音频播放器
 */
public interface IAudioPlayer {
	
	/**
	 * 播放.
	 * 
	 * @throws Exception
	 */
	void play() throws Exception;
	
	/**
	 * 播放.
	 * 
	 * @param position 播放进度
	 * @throws Exception
	 */
	void play(int position) throws Exception;
	
	/**
	 * 暂停.
	 */
	void pause();
	
	/**
	 * 继续播放.
	 */
	void keepOn();
	
	/**
	 * 停止.
	 */
	void stop();
	
	/**
	 * 重置.
	 * 
	 * @throws Exception 服务异常 ，文件不能找到
	 */
	void reset() throws Exception;
	
	/**
	 * 设置要播放的文件.
	 * 
	 * @param audioFile 音频文件
	 */
	void setAudioFile(File audioFile);
	
	/**
	 *  释放资源.
	 */
	void release();
	
	/**
	 * 获得 Player
	 * @return MediaPlayer
	 */
	MediaPlayer getMediaPlayer();
	
}
