/*
 * Wraps the device's default Bluetooth adapter for one Activity, and registers every broadcast
 * receiver it creates on that Activity. Opening, searching and pairing each register a receiver
 * before triggering the adapter, so results arrive through those receivers rather than through
 * return values. searchDevice chains opening into discovery through an open listener.
 * sendFileByAutoPair either sends at once to a bonded device, or opens an RFCOMM socket on a
 * private HandlerThread and sends later from a bond callback; that socket is kept in the shared
 * socket field. Files go out either as a row inserted into the Bluetooth OPP provider or through
 * the system share activity.
 */
package com.sylaza.mobile.common.bluetooth.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.sylaza.mobile.common.bluetooth.listener.OnBondStateChangedListener;
import com.sylaza.mobile.common.bluetooth.listener.OnOpenBluetoothListener;
import com.sylaza.mobile.common.bluetooth.listener.OnSearchDeviceListener;
import com.sylaza.mobile.common.bluetooth.receiver.BondBluetoothReceiver;
import com.sylaza.mobile.common.bluetooth.receiver.OpenBluetoothReceiver;
import com.sylaza.mobile.common.bluetooth.receiver.ScanBluetoothReceiver;
import com.sylaza.mobile.util.Utility;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothTool {
	
	private Activity mActivity;
	private BluetoothAdapter mBluetoothAdapter;
	//blueTooth socket
	private BluetoothSocket socket;
	//子线程处理耗时操作
	private Handler socketHandler = new Handler();
	
	public BluetoothTool(Activity activity) {
		// Starts a dedicated looper thread, so the socket connects posted by initSocketByThread
		// block it instead of the caller; start() must come before getLooper().
		HandlerThread ht = new HandlerThread("other_thread");
		ht.start();
		socketHandler = new Handler(ht.getLooper());
		this.mActivity = activity;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Throws when the device has no Bluetooth adapter, so every other method can use
		// mBluetoothAdapter without a null check.
		if (mBluetoothAdapter == null) {
			throw new RuntimeException("bluetooth is unavailable ");
		}
	}
	
	/**
	 * 获取当前蓝牙状态是否是打开状态
	 * @return
	 */
	public boolean isEnabled() {
		return mBluetoothAdapter.isEnabled();
	}
	
	public boolean isDiscovering() {
		return mBluetoothAdapter.isDiscovering();
	}
	
	/**
	 * 判断蓝牙是否干某一件事情
	 * @return
	 */
	public boolean isBusy() {
		// True only during the two transition states; STATE_ON and STATE_OFF both give false.
		int state = mBluetoothAdapter.getState();
		if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_TURNING_ON) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 打开蓝牙
	 * @return
	 */
	public boolean openBluetooth(OnOpenBluetoothListener openListener) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		OpenBluetoothReceiver openReceiver = new OpenBluetoothReceiver(openListener, mBluetoothAdapter);
		// Registering before enable() ensures the STATE_TURNING_ON and STATE_ON broadcasts reach
		// the receiver, which unregisters itself only after a later STATE_OFF.
		mActivity.registerReceiver(openReceiver, intentFilter);
		if (!mBluetoothAdapter.enable()) {
			// 打开失败时不会有状态广播,注销接收器
			mActivity.unregisterReceiver(openReceiver);
			return false;
		}
		return true;
	}
	
	/**
	 * 打开蓝牙(不做任何监听)
	 * @return
	 */
	public boolean openBluetooth() {
		// With a null listener the receiver makes no callbacks, but it still stays registered
		// until Bluetooth turns off.
		return openBluetooth(null);
	}
	
	/**
	 * 关闭蓝牙
	 */
	public void closeBluetooth() {
		mBluetoothAdapter.disable();
	}
	
	/**
	 * 启动蓝牙的可查找状态
	 * @param discoverableTime 蓝牙设置可被其他设备查找的时间
	 */
	public void discoverable(int discoverableTime) {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// The extra is the duration in seconds, and the system asks the user before making the
		// adapter discoverable.
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, discoverableTime);
		mActivity.startActivity(intent);
	}
	
	/**
	 * 搜索附近设备
	 * @param searchListener
	 */
	public void searchDevice(final OnSearchDeviceListener searchListener,boolean autoOpenBluetooth) {
		// Throws when Bluetooth is off and auto-open was not requested. When it is off and
		// auto-open was requested, discovery waits for the STATE_ON callback.
		if (!isEnabled() && !autoOpenBluetooth) {
			throw new RuntimeException("BluetoothTools:Bluetooth device is unavailable!");
		}
		if (!isEnabled()) {
			OnOpenBluetoothListener openListener = new OnOpenBluetoothListener() {
				public void OnOpened(BluetoothAdapter mBluetoothAdapter) {
					// Runs only when the receiver sees STATE_ON, so discovery never starts on an
					// adapter that is still turning on.
					search(searchListener);
				}
			};
			// If enable() returns false, openBluetooth has already removed its receiver when this
			// throws.
			if (!openBluetooth(openListener)) {
				throw new RuntimeException("BluetoothTools:Bluetooth device open failed!");	
			}
		} else {
			search(searchListener);
		}
	}
	
	private boolean search(OnSearchDeviceListener searchListener) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Each call registers a fresh scan receiver on the Activity, and searchDevice ignores the
        // startDiscovery() result returned here.
        ScanBluetoothReceiver mScanBluetoothReceiver = new ScanBluetoothReceiver(this, searchListener);
        mActivity.registerReceiver(mScanBluetoothReceiver, intentFilter);
		return mBluetoothAdapter.startDiscovery();
	}
	
	/**
	 * 取消正在进行的搜索
	 */
	public void cancelDiscovery() {
		mBluetoothAdapter.cancelDiscovery();
	}
	
	/**
	 * 判断设备是否已经配对
	 * @param device
	 */
	public boolean isPaired(BluetoothDevice device) {
		// A device still in BOND_BONDING counts as not paired.
		if (device.getBondState() == BluetoothDevice.BOND_BONDED ) {
            return true;
        }
		return false;
	}

	/**
	 * 获取本机已经配对的设备
	 * @return
	 */
	public Set<BluetoothDevice> getBondedDevices() {
		return mBluetoothAdapter.getBondedDevices();
	}
	
	/**
	 * 设备进行配对
	 * @param device
	 * @param bondListener
	 * @return
	 * @throws Exception
	 */
	public boolean doPair(BluetoothDevice device, final OnBondStateChangedListener bondListener) throws Exception {
        // An already-bonded device returns true at once and registers no receiver; otherwise this
        // listens, asks the system to bond with the device and returns false.
        if (isPaired(device)) return true;   
        final BondBluetoothReceiver mBondBluetoothReceiver = new BondBluetoothReceiver(bondListener);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);  
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);  
        mActivity.registerReceiver(mBondBluetoothReceiver, intentFilter);  
        // The createBond() result is not checked; the outcome is reported only through the bond
        // receiver.
        device.createBond();
        return false;
    }
	
	/**
	 * 取消配对进行状态
	 * @param device bluetoothDevice
	 * @return
	 * @throws Exception
	 */
	public boolean cancelBondProcess(BluetoothDevice device) throws Exception {
		// Looks up the hidden no-argument method by name through reflection. getMethod throws if
		// the platform lacks it, and the result is unboxed, so a null return would throw.
		Method cancelBondMethod = device.getClass().getMethod("cancelBondProcess");
		return (Boolean) cancelBondMethod.invoke(device);
	}
	
	 /**
     * 该方法为自动配对发送文件
     * @param file
     * @param device
     * @param bondListener
     * @throws Exception
     */
    public void sendFileByAutoPair(final File file, final BluetoothDevice device, final OnBondStateChangedListener bondListener) throws Exception {
    	// Wraps the caller's listener, which must be non-null because every callback is forwarded
    	// to it first.
    	final OnBondStateChangedListener sysBondListener = new OnBondStateChangedListener() {
    		@Override
            public boolean onBonded(BluetoothDevice beingPairedDevice) throws Exception {
    			bondListener.onBonded(beingPairedDevice);
    			// Bond events for other devices are forwarded but send nothing and return false;
    			// only the target address triggers sendFile and a true result.
    			if (beingPairedDevice.getAddress().equals(device.getAddress())) {
    				sendFile(file, beingPairedDevice);
    				return true;
    			}
    			return false;
    		}
    		
    		@Override
    		public void onBonding(BluetoothDevice beingPairedDevice) throws Exception {
    			bondListener.onBonding(beingPairedDevice);
    		}
    		
    		@Override
    		public boolean onPairingRequest(BluetoothDevice bluetoothDevice) throws Exception {
    			return bondListener.onPairingRequest(bluetoothDevice);    			
    		}
    	};
    	final BondBluetoothReceiver mBondBluetoothReceiver = new BondBluetoothReceiver(sysBondListener);
    	final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);  
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mActivity.registerReceiver(mBondBluetoothReceiver, intentFilter);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
        	// 已配对的设备不会再有配对广播,注销接收器
        	mActivity.unregisterReceiver(mBondBluetoothReceiver);
        	sendFile(file, device);
        } else {
        	// For an unbonded device nothing is sent here; the file goes out from
        	// sysBondListener.onBonded once the receiver reports the target as bonded.
        	initSocketByThread(device);
        }
        
    }
    
    private void initSocket(BluetoothDevice device) throws Exception {
    	// Calls the hidden createRfcommSocket(int) through reflection on channel 1, and each call
    	// overwrites the shared socket field.
    	Method m = device.getClass().getMethod("createRfcommSocket", int.class);
        socket = (BluetoothSocket) m.invoke(device,1);
    }
    
    private void initSocketByThread(final BluetoothDevice device) {
    	// Posted tasks run one at a time on the looper thread, where connect() blocks; any failure
    	// is only printed, with no callback to the caller.
    	socketHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
		        	initSocket(device);
		        	socket.connect();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
		});
    }
    
    /**
     * 请确保选择的设备已经配对
     * @param file 需要传送的文件
     * @param device 蓝牙设备
     * @throws Exception
     */
    public void sendFile(File file, BluetoothDevice device)  throws Exception {
    	if(file.exists()){
    		// Inserts one outbound transfer row into the Bluetooth OPP content provider, keyed by
    		// the file URI and the target's address; the device must already be bonded.
    		Uri uri = Uri.fromFile(file);    
			ContentValues cv = new ContentValues();
		  	cv.put("uri", uri.toString());
		  	//设置接收方的蓝牙MAC地址
		  	cv.put("destination", device.getAddress());
		  	//设置传输方向为发送
		  	cv.put("direction", 0);
		  	cv.put("timestamp", System.currentTimeMillis());
		  	mActivity.getContentResolver().insert(Uri.parse("content://com.android.bluetooth.opp/btopp"), cv);
    	} else {
    		// A missing file is reported through Utility.error and nothing is inserted.
    		Utility.error("The file " + file.getName() + " does not exist.");
    	}
	  	
    }
	  	
	/**
	 * 通过系统蓝牙分享界面发送文件
	 */
	public void sendFile(File file) throws Exception {
		if(file.exists()){
			Uri uri = Uri.fromFile(file);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
			// The MIME type is fixed to image/jpeg for any file, and the explicit component sends
			// the intent straight to the Bluetooth OPP launcher without a chooser.
			sharingIntent.setType("image/jpeg");
			sharingIntent.setComponent(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);    
			mActivity.startActivity(sharingIntent);
		} else {
			Utility.error("The file " + file.getName() + " does not exist.");
		}
	}
}
