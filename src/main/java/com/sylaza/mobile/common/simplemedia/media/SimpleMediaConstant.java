/*
 * Request and result codes, Intent extra keys and status values shared by the recorder and player
 * activities and their callers. Results carry one of the ERR or SUC values under the msg key.
 */
package com.sylaza.mobile.common.simplemedia.media;

public class SimpleMediaConstant {
	public static final int RECORDER_RQ_CODE = 0x0FA2;//请求code
	public static final int RECORDER_RS_CODE = 0x0FA4;//返回code
	public static final int PLAYER_RQ_CODE = 0x0FA6;//请求code
	public static final int PLAYER_RS_CODE = 0x0FA8;//返回code
	public static final String RECORDER_RS_KEY_PATH = "RECORD_PATH";//录音存放路径
	/**
	 * The player and recorder message keys are the same string, msg.
	 */
	public static final String PLAYER_RS_KEY_MSG = "msg";//播放返回状态信息
	public static final String RECORDER_RS_KEY_MSG = "msg";//录音器返回状态信息
	public static final String RECORDER_RQ_KEY_AUTO = "autoStart";//是否自动开始录音
	public static final String PLAYER_RQ_KEY_PATH = "path";//播放文件的路径
	public static final int RECORDER_ERR = 0x1389;//录音失败
	public static final int PLAYER_ERR = 0x138A;//播放失败
	public static final int RECORDER_SUC = 0x138B;//录音成功
	public static final int PLAYER_SUC = 0x138C;//播放成功
}
