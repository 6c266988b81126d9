package com.sylaza.mobile.common.audio.util;

/**
 * 通用语音播放组件常量类 *
 */
public class AudioConstant {

	/**
	 * 成功代码
	 */
	public static final int SUCCESS_CODE = 1;

	/**
	 * 错误代码
	 */
	public static final int ERROR_CODE = -1;
	
	/**
	 * 录音存放路径
	 */
	public static final String RECORD_PATH = "RECORD_PATH";
	
	/**
	 * 音频路径Key
	 */
	public static final String AUDIO_PATH = "path";
	/**
	 * 消息Key
	 */
	public static final String AUDIO_MSG = "msg";
	/**
	 * 是否开启播放录音功能
	 */
	public static final String IS_AUTO_PLAY = "auto_play";

}
