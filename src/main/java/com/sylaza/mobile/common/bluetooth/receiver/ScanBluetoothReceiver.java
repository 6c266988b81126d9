package com.sylaza.mobile.common.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylaza.mobile.common.bluetooth.listener.OnSearchDeviceListener;
import com.sylaza.mobile.common.bluetooth.util.BluetoothTool;

/**
 * 搜索设备的广播接收器：找到的设备交给监听器，搜索结束时注销自己
 */
public class ScanBluetoothReceiver extends BroadcastReceiver {

	private BluetoothTool tool;
	private OnSearchDeviceListener searchListener;

	public ScanBluetoothReceiver(BluetoothTool tool, OnSearchDeviceListener searchListener) {
		this.tool = tool;
		this.searchListener = searchListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// 监听器返回true表示结束搜索
			if (searchListener.onFound(device)) {
				// Cancelling still produces ACTION_DISCOVERY_FINISHED, so onFinished and
				// unregistering happen through the branch below.
				tool.cancelDiscovery();
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			searchListener.onFinished();
			// Single use: the instance must be registered again to receive anything more.
			context.unregisterReceiver(this);
		}
	}
}
