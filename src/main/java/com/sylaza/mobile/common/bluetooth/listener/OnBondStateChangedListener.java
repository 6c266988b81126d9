package com.sylaza.mobile.common.bluetooth.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 当绑定状态改变时触发
 * 
 */
public abstract class OnBondStateChangedListener {
	
	/**
	 * 当接收到配对请求时触发
	 * @param device 配对请求设备
	 * @return
	 */
	public boolean onPairingRequest(BluetoothDevice device) throws Exception{
		
		// Returns true by default; subclasses may override this to handle the pairing request
		// differently.
		return true;
	}
	
	/**
	 * 绑定时触发
	 * @param device 当前绑定的设备
	 */
	public void onBonding(BluetoothDevice device) throws Exception{
		
	}

	/**
	 * 绑定成功后触发
	 * @param device 绑定成功的设备
	 * @return
	 */
	public abstract boolean onBonded(BluetoothDevice device) throws Exception;
}
