package com.sylaza.mobile.common.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.bluetooth.activity.ShareByBluetoothActivity;
import com.sylaza.mobile.common.bluetooth.listener.OnBondStateChangedListener;
import com.sylaza.mobile.common.bluetooth.listener.OnOpenBluetoothListener;
import com.sylaza.mobile.common.bluetooth.listener.OnSearchDeviceListener;
import com.sylaza.mobile.common.bluetooth.util.BluetoothTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test gets a new instance, so events starts empty in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final List<String> events = new ArrayList<String>();

	/** The system's part: a broadcast, delivered. */
	private void system(Intent intent) {
		app.sendBroadcast(intent);
		// Robolectric only queues a sent broadcast on the main looper. Idling delivers it to the
		// registered receivers before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void state(int state) {
		system(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}

	private void found(BluetoothDevice device) {
		system(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	private void bond(BluetoothDevice device, int bondState) {
		// The shadow's state is set first, so getBondState() agrees with the broadcast's extra
		// when a receiver reads it.
		shadowOf(device).setBondState(bondState);
		system(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState));
	}

	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	private File apk(boolean exists) throws Exception {
		File apk = new File(app.getCacheDir(), "app.apk");
		if (exists) {
			apk.createNewFile();
		}
		// Points the app's own package path at this file, which the share is expected to queue.
		// With exists false the path is set but no file is made.
		app.getApplicationInfo().sourceDir = apk.getAbsolutePath();
		return apk;
	}

	@Test
	public void shareScreenTurnsBluetoothOnListsFoundDevicesAndSharesTheApk() throws Exception {
		// Bluetooth is off before the screen starts. The screen turns it on here and off again on
		// destroy, unlike the next test, where it was already on.
		shadowOf(adapter).setEnabled(false);
		File apk = apk(true);
		ActivityController<ShareByBluetoothActivity> controller = Robolectric.buildActivity(ShareByBluetoothActivity.class).setup();
		ShareByBluetoothActivity activity = controller.get();
		assertTrue(adapter.isEnabled());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		state(BluetoothAdapter.STATE_ON);
		assertTrue(adapter.isDiscovering());
		BluetoothDevice phone = device("00:11:22:33:44:55", "phone");
		found(phone);
		// The same device found twice is listed once: three broadcasts, two rows.
		found(phone);
		found(device("66:77:88:99:AA:BB", "pad"));
		ListView list = (ListView) activity.findViewById(R.id.deviceListView);
		assertEquals(2, list.getAdapter().getCount());
		android.view.View item = list.getAdapter().getView(0, null, list);
		assertEquals("phone", ((TextView) item.findViewById(R.id.deviceNameTV)).getText().toString());
		assertEquals("00:11:22:33:44:55", ((TextView) item.findViewById(R.id.macAddressTV)).getText().toString());
		system(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// The progress dialog shown during the search closes only when discovery finishes.
		assertFalse(progress.isShowing());

		// Row 0 is the first device found, "phone". A null view is enough for the click.
		list.performItemClick(null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.sa_confirm_share), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 981 comes with a queued share whose uri is the package file and whose destination is the
		// chosen device's address.
		assertEquals(981, shadowOf(activity).getResultCode());
		ContentValues queued = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(Uri.fromFile(apk).toString(), queued.getAsString("uri"));
		assertEquals("00:11:22:33:44:55", queued.getAsString("destination"));

		// With the file gone, the share gives 982 and a dialog naming the file.
		apk.delete();
		list.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(982, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("app.apk"));

		controller.destroy();
		assertFalse(adapter.isEnabled());
	}

	@Test
	public void shareScreenLeavesBluetoothOnWhenItWasOnAndCanWaitToSearch() {
		shadowOf(adapter).setEnabled(true);
		// With autosearch false, discovery does not start until the search button is pressed.
		Intent intent = new Intent().putExtra("autosearch", false);
		ActivityController<ShareByBluetoothActivity> controller = Robolectric.buildActivity(ShareByBluetoothActivity.class, intent).setup();
		assertFalse(adapter.isDiscovering());
		controller.get().findViewById(R.id.search).performClick();
		assertTrue(adapter.isDiscovering());
		controller.destroy();
		assertTrue(adapter.isEnabled());
	}

	@Test
	public void shareScreenWithoutBluetoothTipsAndFinishes() {
		// With no adapter, the screen tips with a toast and finishes during setup.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<ShareByBluetoothActivity> controller = Robolectric.buildActivity(ShareByBluetoothActivity.class).setup();
		assertTrue(controller.get().isFinishing());
		assertEquals("蓝牙初始化出错!", ShadowToast.getTextOfLatestToast());
		controller.destroy();
	}

	private BluetoothTool tool() {
		return new BluetoothTool(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void openBluetoothReportsEachStateUntilOff() {
		shadowOf(adapter).setEnabled(false);
		assertTrue(tool().openBluetooth(new OnOpenBluetoothListener() {
			public void OnOpen(BluetoothAdapter a) { events.add("open"); }
			public void OnOpened(BluetoothAdapter a) { events.add("opened"); }
			public void OnClose(BluetoothAdapter a) { events.add("close"); }
			public void OnClosed(BluetoothAdapter a) { events.add("closed"); }
		}));
		assertTrue(adapter.isEnabled());
		// The final STATE_ON comes after the off sequence and calls no listener method again, so
		// the list shows each of the four states only once.
		int[] states = { BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF,
				BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON };
		for (int state : states) {
			state(state);
		}
		assertEquals("[open, opened, close, closed]", events.toString());
	}

	@Test
	public void searchNeedsBluetoothOrOpensItAndEndsWhenTheListenerIsDone() {
		shadowOf(adapter).setEnabled(false);
		BluetoothTool tool = tool();
		OnSearchDeviceListener listener = new OnSearchDeviceListener() {
			@Override
			public boolean onFound(BluetoothDevice device) {
				events.add(device.getName());
				return "wanted".equals(device.getName());
			}

			@Override
			public void onFinished() {
				events.add("finished");
			}
		};
		try {
			// Bluetooth is off and may not be opened, so searchDevice throws and discovery never
			// starts.
			tool.searchDevice(listener, false);
			fail();
		} catch (RuntimeException e) {
			assertFalse(adapter.isDiscovering());
		}
		tool.searchDevice(listener, true);
		// Enabled but not yet announced: discovery starts only once STATE_ON is delivered.
		assertFalse(adapter.isDiscovering());
		state(BluetoothAdapter.STATE_ON);
		assertTrue(adapter.isDiscovering());
		found(device("00:00:00:00:00:01", "other"));
		assertTrue(adapter.isDiscovering());
		// onFound returning true cancels discovery at once.
		found(device("00:00:00:00:00:02", "wanted"));
		assertFalse(adapter.isDiscovering());
		system(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// After DISCOVERY_FINISHED the listener is no longer told of found devices, so this late
		// one is not reported.
		found(device("00:00:00:00:00:03", "late"));
		assertEquals("[other, wanted, finished]", events.toString());
	}

	private OnBondStateChangedListener bondListener(final boolean done) {
		return new OnBondStateChangedListener() {
			@Override
			public void onBonding(BluetoothDevice device) throws Exception {
				events.add("bonding " + device.getName());
				// The exception shows that a failing onBonding does not stop the pairing: onBonded
				// is still called afterwards.
				throw new Exception("listener fault");
			}

			@Override
			public boolean onBonded(BluetoothDevice device) {
				events.add("bonded " + device.getName());
				return done;
			}
		};
	}

	@Test
	public void doPairAnswersBondedDevicesAtOnceAndOtherwiseFollowsTheBond() throws Exception {
		BluetoothTool tool = tool();
		BluetoothDevice bonded = device("00:00:00:00:00:01", "bonded");
		shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
		// For a device that is already bonded, doPair answers true without calling the listener.
		assertTrue(tool.doPair(bonded, bondListener(true)));
		assertTrue(events.isEmpty());

		BluetoothDevice pad = device("00:00:00:00:00:02", "pad");
		// a system that accepts the bond: asked for it, the shadow marks the device bonded
		shadowOf(pad).setCreatedBond(true);
		// Not bonded: doPair answers false and requests a bond, which the shadow turns into
		// BOND_BONDED.
		assertFalse(tool.doPair(pad, bondListener(true)));
		assertEquals(BluetoothDevice.BOND_BONDED, pad.getBondState());
		system(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
		// The tool confirms the pairing request.
		assertTrue(shadowOf(pad).getPairingConfirmation());
		bond(pad, BluetoothDevice.BOND_BONDING);
		bond(pad, BluetoothDevice.BOND_BONDED);
		// Once onBonded has returned true, a repeated BOND_BONDED is not reported.
		bond(pad, BluetoothDevice.BOND_BONDED);
		assertEquals("[bonding pad, bonded pad]", events.toString());
	}

	@Test
	public void autoPairSendsToTheDeviceOnceItIsBonded() throws Exception {
		BluetoothTool tool = tool();
		File file = apk(true);
		BluetoothDevice bonded = device("00:00:00:00:00:01", "bonded");
		shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
		tool.sendFileByAutoPair(file, bonded, bondListener(false));
		// A bonded device gets the file at once: one insert into the share queue.
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());

		BluetoothDevice pad = device("00:00:00:00:00:02", "pad");
		tool.sendFileByAutoPair(file, pad, bondListener(false));
		// A bond change of another device sends nothing.
		bond(device("00:00:00:00:00:03", "other"), BluetoothDevice.BOND_BONDED);
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
		bond(pad, BluetoothDevice.BOND_BONDED);
		assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
		assertEquals("00:00:00:00:00:02", shadowOf(app.getContentResolver()).getInsertStatements().get(1)
				.getContentValues().getAsString("destination"));
	}

	@Test
	public void sendFileStartsTheSystemBluetoothShare() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File file = apk(true);
		new BluetoothTool(activity).sendFile(file);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// The intent names the system Bluetooth package, so no other sharing app is offered.
		assertEquals("com.android.bluetooth", share.getComponent().getPackageName());
	}

}
