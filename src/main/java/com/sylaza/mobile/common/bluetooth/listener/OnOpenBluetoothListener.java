/*
 * Callback base with four hooks that each receive a BluetoothAdapter and do nothing by default, so
 * subclasses override only what they need.
 */
package com.sylaza.mobile.common.bluetooth.listener;

import android.bluetooth.BluetoothAdapter;

public abstract class OnOpenBluetoothListener {

	public void OnOpen(BluetoothAdapter bluetoothAdapter) {
	}

	public void OnOpened(BluetoothAdapter bluetoothAdapter) {
	}

	public void OnClose(BluetoothAdapter bluetoothAdapter) {
	}

	public void OnClosed(BluetoothAdapter bluetoothAdapter) {
	}
}
