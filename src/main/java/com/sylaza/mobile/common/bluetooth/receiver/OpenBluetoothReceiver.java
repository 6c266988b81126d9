/*
 * Forwards adapter state-change broadcasts to an optional listener. It maps turning on, on,
 * turning off and off to OnOpen, OnOpened, OnClose and OnClosed, and passes each one the adapter
 * given at construction. Once the state reaches off, it unregisters itself from the context that
 * delivered the broadcast.
 */
package com.sylaza.mobile.common.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylaza.mobile.common.bluetooth.listener.OnOpenBluetoothListener;

public class OpenBluetoothReceiver extends BroadcastReceiver {
	
	private OnOpenBluetoothListener openListener;
	private BluetoothAdapter mBluetoothAdapter;
	
	public OpenBluetoothReceiver(OnOpenBluetoothListener openListener,BluetoothAdapter mBluetoothAdapter) {
		this.openListener = openListener;
		this.mBluetoothAdapter = mBluetoothAdapter;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
		if (this.openListener!=null) {
			switch (state) {
			case BluetoothAdapter.STATE_TURNING_ON:
				openListener.OnOpen(mBluetoothAdapter);
				break;
			case BluetoothAdapter.STATE_ON:
				openListener.OnOpened(mBluetoothAdapter);
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				openListener.OnClose(mBluetoothAdapter);
				break;
			case BluetoothAdapter.STATE_OFF:
				openListener.OnClosed(mBluetoothAdapter);
				break;
			default:
				break;
			}
		}
		// This runs even with a null listener. Any state other than off, including STATE_ON,
		// leaves the receiver registered.
		if (state == BluetoothAdapter.STATE_OFF) {
			context.unregisterReceiver(this);
		}
	}

	
}
