/*
 * Lets the user search for nearby Bluetooth devices through BluetoothTool, pick one from a list,
 * confirm, and send the file from MobileAppInfo.getApk() to it, reporting each step to the caller
 * through setResult codes. One deviceList is shared by the list adapter, the search listener and
 * the retained-instance hook, so devices found before a configuration change are kept. A search
 * that finds the tool busy waits on a private background handler thread. On destroy, Bluetooth is
 * switched off again if it was off when the screen was created, and the background thread's looper
 * is quit.
 */
package com.sylaza.mobile.common.bluetooth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaza.mobile.R;
import com.sylaza.mobile.app.MobileAppInfo;
import com.sylaza.mobile.common.bluetooth.listener.OnSearchDeviceListener;
import com.sylaza.mobile.common.bluetooth.util.BluetoothConstant;
import com.sylaza.mobile.common.bluetooth.util.BluetoothTool;
import com.sylaza.mobile.ui.helper.HintHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 蓝牙分享Activity <br/>
 * 注意：需要自己注册到主服务的清单文件,如： <br/>
 * <code>
 * 	<activity android:name="com.sylaza.mobile.common.bluetooth.activity.ShareByBluetoothActivity" android:label="应用列表" android:screenOrientation="portrait"></activity>
 * </code> <br/>
 * 调用者提交分享请求的代码如下：<br/>
 * <code>
 * 		Intent intent = new Intent(this, ShareByBluetoothActivity.class);
 * 		startActivityForResult(intent, 0);
 * </code> <br/> 在onActivityResult方法中取返回结果
 * </p>
 */

public class ShareByBluetoothActivity extends Activity {

	private BluetoothTool tool;

	private Button searchBtn;

	private Button exitBtn;

	private List<BluetoothDevice> deviceList;

	private ListView deviceListView;

	private ProgressDialog mProgressDialog;

	/**
	 * Whether Bluetooth was already enabled at creation; onDestroy reads it to decide whether to
	 * turn Bluetooth back off.
	 */
	private boolean initState = false;

	/**
	 * Runs on its own looper thread, so waiting for the tool to become free never blocks the UI
	 * thread.
	 */
	private Handler bluetoothHandler;

	/**
	 * The constructor runs before onCreate, so the handler thread is created before any view
	 * exists.
	 */
	public ShareByBluetoothActivity() {
		HandlerThread handlerThread = new HandlerThread("bluetoothHandler");
		handlerThread.start();
		bluetoothHandler = new Handler(handlerThread.getLooper());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tool is made here rather than in the constructor, because the failure toast needs
		// the activity's context.
		try {
			tool = new BluetoothTool(this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "蓝牙初始化出错!",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		initState = tool.isEnabled();
		setContentView(R.layout.share_apk_activity);
		searchBtn = (Button) findViewById(R.id.search);
		exitBtn = (Button) findViewById(R.id.exit);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter reads this same list object, so clearing it drops earlier results
				// before the new search adds devices.
				deviceList.clear();
				findDevices();
			}
		});
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 确定导入设备列表
		if (deviceList == null) {
			// On a configuration change such as rotation, this returns the list handed back by
			// onRetainNonConfigurationInstance, so found devices carry over into the new instance.
			if (getLastNonConfigurationInstance() == null) {
				deviceList = new ArrayList<BluetoothDevice>();
			} else {
				deviceList = (List<BluetoothDevice>) getLastNonConfigurationInstance();
			}
		}
		deviceListView = (ListView) findViewById(R.id.deviceListView);
		deviceListView.setAdapter(new DeviceListAdapter(this, deviceList,
				R.layout.share_apk_device_list_item));
		deviceListView.setOnItemClickListener(deviceListViewItemClickListener);
		// The tip and the automatic search happen only with an empty list; a missing
		// AUTO_SEARCH_KEY extra counts as true.
		if (deviceList.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.sa_tip), Toast.LENGTH_LONG).show();
			boolean autoSearch = getIntent().getBooleanExtra(BluetoothConstant.AUTO_SEARCH_KEY, true);
			if (autoSearch && deviceList.size() == 0) {
				findDevices();
			}
		}
	}

	AdapterView.OnItemClickListener deviceListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final BluetoothDevice device = (BluetoothDevice) parent
					.getItemAtPosition(position);
			initAlertDialog(getResources().getString(R.string.sa_confirm_share),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								MobileAppInfo mAppInfo = MobileAppInfo
										.getInstance(ShareByBluetoothActivity.this);
								// setResult only stores the code; the caller receives it when this
								// activity finishes.
								tool.sendFile(mAppInfo.getApk(), device);
								setResult(BluetoothConstant.SUC_REQ_SEND_FILE);
							} catch (Exception e) {
								setResult(BluetoothConstant.ERR_REQ_SEND_FILE);
								HintHelper.alert(ShareByBluetoothActivity.this,
										"文件分享异常:" + e.getMessage());
								e.printStackTrace();
							}
						}
					}).show();
		}
	};

	/**
	 * 开始搜索
	 */
	private void findDevices() {
		try {
			initDialog(getResources().getString(R.string.sa_searching)).show();
			// If the tool is busy, the search is queued on the background thread, which polls
			// every 500 ms; otherwise it starts right away on the UI thread.
			if (tool.isBusy()){
				// 等待蓝牙空闲后再在后台线程中搜索
				bluetoothHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							while (tool.isBusy()){
								Thread.sleep(500);
							}
						} catch (InterruptedException e) {
						}
						// Reached once the tool is free, or early if the wait is interrupted.
						tool.searchDevice(searchDeviceListener, true);
					}
				});
			}else {
				tool.searchDevice(searchDeviceListener, true);
			}
			// Success here means the search was started or queued, not that any device was found.
			setResult(BluetoothConstant.SUC_REQ_SEARCH);
		} catch (Exception e) {
			// The progress dialog was already shown, so it must be dismissed on failure.
			closeDialog();
			setResult(BluetoothConstant.ERR_REQ_SEARCH);
			HintHelper.alert(this, "搜索蓝牙设备异常:" + e.getMessage());
			e.printStackTrace();
		}
	}

	OnSearchDeviceListener searchDeviceListener = new OnSearchDeviceListener() {
		@Override
		public boolean onFound(BluetoothDevice device) {
			// The same device can be reported more than once, and contains() keeps the list free
			// of duplicates.
			if (!deviceList.contains(device)) {
				deviceList.add(device);
				// updateDeviceList posts the refresh through runOnUiThread, so this callback may
				// run on any thread.
				updateDeviceList();
			}
			// Returning false asks the search to go on rather than stop at this device.
			return false;
		}

		@Override
		public void onFinished() {
			closeDialog();
		}

	};

	/**
	 * Holds the caller's list itself rather than a copy, so changes the activity makes show up
	 * after notifyDataSetChanged.
	 */
	public static class DeviceListAdapter extends BaseAdapter {

		private List<BluetoothDevice> mDeviceList;

		private Activity mActivity;
		
		private int mLayoutId;

		public DeviceListAdapter(Activity activity,
				List<BluetoothDevice> deviceList, int layoutId) {
			mDeviceList = deviceList;
			mActivity = activity;
			mLayoutId = layoutId;
		}

		public int getCount() {
			return mDeviceList.size();
		}

		public Object getItem(int position) {
			return mDeviceList.get(position);
		}

		/**
		 * The row position doubles as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			BluetoothDevice bluetoothDevice = mDeviceList.get(position);
			// Inflates only when no recycled row is passed in; recycled rows are refilled with
			// this position's name and address.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						mLayoutId, null);
			}
			TextView mDeviceNameTV = (TextView) convertView
					.findViewById(R.id.deviceNameTV);
			TextView mMacAddressTV = (TextView) convertView
					.findViewById(R.id.macAddressTV);
			mDeviceNameTV.setText(bluetoothDevice.getName());
			mMacAddressTV.setText(bluetoothDevice.getAddress());
			return convertView;
		}
	}

	/**
	 * 更新设备列表
	 */
	private void updateDeviceList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((BaseAdapter) deviceListView.getAdapter())
						.notifyDataSetChanged();
			}
		});
	}

	private ProgressDialog initDialog(String msg) {
		// One dialog is reused across searches; only its message changes.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		return mProgressDialog;
	}

	private void closeDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private AlertDialog.Builder initAlertDialog(String msg,
			DialogInterface.OnClickListener dialogListener) {
		return new AlertDialog.Builder(this).setTitle("确认").setMessage(msg)
				.setPositiveButton("是", dialogListener)
				.setNegativeButton("否", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press only, ignoring key repeats.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 回收方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without a tool nothing is touched; otherwise Bluetooth is turned off only if it is on now
		// and was off when this screen was created.
		if (tool != null && tool.isEnabled() && !initState) {
			tool.closeBluetooth();
		}
		// Dropped so that nothing uses the tool after destruction.
		tool = null;
		// 结束后台线程
		bluetoothHandler.getLooper().quit();
		// The looper has just been quit, so later posts could not run anyway.
		bluetoothHandler = null;
	}

	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		// The returned list is what onCreate later reads through getLastNonConfigurationInstance.
		return deviceList;
	}

}
