package com.sylaza.mobile.common.audio.record;

import java.io.File;

/**
 * 录制器接口
 * 
 * 
 */
public interface IAudioRecorder {

	/**
	 * 开始录制
	 * @throws Exception
	 */
	void start() throws Exception;
	
	/**
	 * 停止录制
	 * @throws Exception
	 */
	void stop() throws Exception;
	
	/**
	 * 释放资源
	 * @throws Exception
	 */
	void release() throws Exception;
	
	/**
	 * 获取录音文件
	 */
	File getRecordFile();
}
