package com.sylaza.mobile.common.bluetooth.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 
 * <p>搜索的设备监听器,用户可以自定义过滤条件和  
 * 及时结束搜索过程的能力</p>
 * <p>注意：当onFound方法返回false时,如果用户不主动中止搜索,将持续对周围的蓝牙设备进行搜索 </p>
 *
 */
public abstract class OnSearchDeviceListener {

	/**
	 * 当搜索到一个设备触发一次此事件
	 * 
	 * @param device
	 * @return false--表示用户想继续搜索  true--表示用户将结束搜索过程
	 */
	public abstract boolean onFound(BluetoothDevice device);
	
	/**
	 * 完成搜索步骤事件方法
	 */
	public void onFinished(){};
	
}
