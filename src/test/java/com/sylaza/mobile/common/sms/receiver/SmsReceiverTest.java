package com.sylaza.mobile.common.sms.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sylaza.mobile.common.sms.listener.OnSmsReceiveListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

	/**
	 * This is the platform's SMS_RECEIVED action, written out.
	 */
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/** SMS-DELIVER from +31641600986, 7-bit text "How are you?" */
	private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

	private final Application app = RuntimeEnvironment.getApplication();

	private final List<String> received = new ArrayList<String>();

	private int lowerPriorityCount;

	private OnSmsReceiveListener listener(final boolean abort, final boolean done) {
		return new OnSmsReceiveListener() {
			@Override
			public boolean onSmsReceive(String content, String sender, long time) {
				// The time passed on must be the message's own timestamp, which is positive.
				assertEquals(getSmsMessage().getTimestampMillis(), time);
				assertTrue(time > 0);
				received.add(sender + ":" + content);
				return done;
			}

			@Override
			public boolean isAbortBroadcast(String content, String sender, long time) {
				return abort;
			}
		};
	}

	/** One intent holding the given number of PDUs, as a long message arrives in parts. */
	private void deliver(int parts) {
		Object[] pdus = new Object[parts];
		for (int i = 0; i < parts; i++) {
			pdus[i] = hex(PDU);
		}
		Intent intent = new Intent(SMS_RECEIVED);
		intent.putExtra("pdus", pdus);
		// The broadcast is ordered, so receivers run by priority and an abort stops the lower
		// ones; idle delivers it.
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void register(BroadcastReceiver receiver, int priority) {
		IntentFilter filter = new IntentFilter(SMS_RECEIVED);
		filter.setPriority(priority);
		app.registerReceiver(receiver, filter);
	}

	private void registerLowerPriority() {
		register(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				lowerPriorityCount++;
			}
		}, 1);
	}

	@Test
	public void deliveredSmsReachesListenerAndTrueUnregisters() {
		// Priority 100 puts SmsReceiver ahead of the counting receiver at priority 1.
		register(new SmsReceiver(listener(false, true)), 100);
		registerLowerPriority();
		deliver(2);
		deliver(1);
		// True on the first call unregisters, so nothing later reaches the listener; with no
		// abort, the counter still sees both broadcasts.
		assertEquals(1, received.size());
		assertEquals("+31641600986:How are you?", received.get(0));
		assertEquals(2, lowerPriorityCount);
	}

	@Test
	public void abortStopsTheOrderedBroadcastAndFalseKeepsListening() {
		register(new SmsReceiver(listener(true, false)), 100);
		registerLowerPriority();
		deliver(2);
		deliver(1);
		// Returning false keeps listening, one call per PDU: 2 + 1 = 3.
		assertEquals(3, received.size());
		// Each abort stops the broadcast before the priority 1 receiver.
		assertEquals(0, lowerPriorityCount);
	}

	private static byte[] hex(String text) {
		// Two hex digits make one byte, so "7F" gives 127 and "FF" gives -1; an odd last digit is
		// dropped.
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

}
