package com.sylaza.mobile.common.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylaza.mobile.common.bluetooth.listener.OnBondStateChangedListener;

/**
 * 配对状态的广播接收器：配对请求、配对中、已配对分别交给监听器
 */
public class BondBluetoothReceiver extends BroadcastReceiver {

	private OnBondStateChangedListener bondListener;

	public BondBluetoothReceiver(OnBondStateChangedListener bondListener) {
		this.bondListener = bondListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		try {
			// Pairing requests are handled first and return, so they never reach the bond-state
			// switch.
			if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
				// 监听器同意时确认该设备的配对请求
				if (bondListener.onPairingRequest(device)) {
					device.setPairingConfirmation(true);
				}
				return;
			}
			// Intents without a bond state default to BOND_NONE and are ignored.
			switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)) {
			case BluetoothDevice.BOND_BONDING:
				bondListener.onBonding(device);
				break;
			case BluetoothDevice.BOND_BONDED:
				// 监听器返回true表示配对工作完成，注销自己
				if (bondListener.onBonded(device)) {
					// Unregisters only when the listener says so. Otherwise it keeps receiving
					// later bond changes.
					context.unregisterReceiver(this);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception from the listener or device calls is printed and swallowed, so
			// onReceive never throws.
			e.printStackTrace();
		}
	}
}
