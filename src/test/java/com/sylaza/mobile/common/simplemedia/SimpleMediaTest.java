package com.sylaza.mobile.common.simplemedia;

import static com.sylaza.mobile.common.simplemedia.media.SimpleMediaConstant.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sylaza.mobile.R;
import com.sylaza.mobile.app.MobileAppInfo;
import com.sylaza.mobile.common.simplemedia.activity.SAPlayer;
import com.sylaza.mobile.common.simplemedia.activity.SARecorder;
import com.sylaza.mobile.common.simplemedia.media.SAudioPlayer;
import com.sylaza.mobile.common.simplemedia.media.SimpleAudioPlayer;
import com.sylaza.mobile.common.simplemedia.media.SimpleAudioRecorder;
import com.sylaza.mobile.common.simplemedia.media.VisualizerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SimpleMediaTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private File audio;
	/** what the decoder finds every file to last */
	private int duration = 1000;

	@Before
	public void decoder() throws Exception {
		// The file stays empty because the provider gives every source a length of duration ms,
		// read when it is asked, so record() can change it in the middle of a test.
		audio = new File(app.getCacheDir(), "song.3gp");
		audio.createNewFile();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	/**
	 * This runs the main looper over a span of virtual time, and playback positions move only
	 * through it.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void playScreenPlaysThroughTheBoundServiceAndReportsSuccessAtTheEnd() {
		// The test makes the binder itself and registers it for the bind intent, so the screen
		// binds to the same player the test reads.
		SAudioPlayer binder = (SAudioPlayer) Robolectric.setupService(SimpleAudioPlayer.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SimpleAudioPlayer.class),
				new ComponentName(app, SimpleAudioPlayer.class), binder);
		Intent intent = new Intent().putExtra(PLAYER_RQ_KEY_PATH, audio.getAbsolutePath());
		ActivityController<SAPlayer> controller = Robolectric.buildActivity(SAPlayer.class, intent).setup();
		SAPlayer activity = controller.get();
		idle(300);
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof VisualizerView);
		assertTrue(binder.getCurrentPosition() > 0);
		// While the file plays, the result already holds PLAYER_ERR; only completion turns it to
		// PLAYER_SUC.
		assertEquals(PLAYER_ERR, shadowOf(activity).getResultIntent().getIntExtra(PLAYER_RS_KEY_MSG, 0));

		// 1300 ms in all passes the 1000 ms length, so playback completes and the screen finishes.
		idle(1000);
		assertTrue(activity.isFinishing());
		assertEquals(PLAYER_RS_CODE, shadowOf(activity).getResultCode());
		assertEquals(PLAYER_SUC, shadowOf(activity).getResultIntent().getIntExtra(PLAYER_RS_KEY_MSG, 0));
		// The Visualizer is read before destroy; afterwards, getEnabled throwing
		// IllegalStateException shows it was released.
		Visualizer visualizer = ReflectionHelpers.getField(activity, "mVisualizer");
		controller.destroy();
		try {
			visualizer.getEnabled();
			fail("the screen's visualizer is not released");
		} catch (IllegalStateException released) {
		}
	}

	@Test
	public void playScreenWithoutPathReportsAnError() {
		SAPlayer activity = Robolectric.buildActivity(SAPlayer.class).setup().get();
		assertFalse(activity.isFinishing());
		assertEquals(PLAYER_ERR, shadowOf(activity).getResultIntent().getIntExtra(PLAYER_RS_KEY_MSG, 0));
	}

	@Test
	public void playerServiceResumesAfterPauseAndAfterACall() {
		ServiceController<SimpleAudioPlayer> service = Robolectric.buildService(SimpleAudioPlayer.class).create();
		SAudioPlayer player = (SAudioPlayer) service.get().onBind(null);
		final int[] interruptions = { 0 };
		player.setOnInterruptedListener(new SimpleAudioPlayer.OnInterrupedtListener() {
			@Override
			public void onInterrupted() {
				interruptions[0]++;
			}
		});
		assertFalse(player.setFile(audio));
		assertTrue(player.setFile(audio));

		player.keepOn(); // no pause before: plays from the start
		idle(300);
		assertEquals(300, player.getCurrentPosition(), 20);
		player.pause();
		// Pausing counts as an interruption for the listener.
		assertEquals(1, interruptions[0]);
		int paused = player.getCurrentPosition();
		idle(200);
		// While paused, the position does not move with the clock.
		assertEquals(paused, player.getCurrentPosition());
		player.keepOn();
		idle(100);
		assertEquals(paused + 100, player.getCurrentPosition(), 20);

		// the call state that the listener hears at once resumes nothing: no call paused the player
		int playing = player.getCurrentPosition();
		player.openPhoneListener(true);
		idle(50);
		assertEquals(playing + 50, player.getCurrentPosition(), 20);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		// A ringing call pauses at once and counts as the second interruption; going idle resumes
		// from the same position.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		int rang = player.getCurrentPosition();
		assertEquals(2, interruptions[0]);
		idle(200);
		assertEquals(rang, player.getCurrentPosition());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		idle(100);
		assertEquals(rang + 100, player.getCurrentPosition(), 20);

		player.stop();
		assertEquals(3, interruptions[0]);
		// stop is the third interruption, and playing from 0 past the 1000 ms length ends playback
		// as the fourth.
		player.play(0);
		idle(1100);
		assertEquals(4, interruptions[0]);

		// Nothing is asserted after destroy, so the test fails only if a call-state change then
		// throws.
		service.destroy();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
	}

	/**
	 * The duration changes between press and release, so the length seen after release is the
	 * recorded one.
	 */
	private ActivityController<SARecorder> record(int recorded) {
		ActivityController<SARecorder> controller = Robolectric.buildActivity(SARecorder.class).setup();
		View mic = controller.get().findViewById(R.id.micButton);
		long now = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		duration = recorded;
		mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// This runs what the release posted to the main looper before the result is read.
		idle(10);
		return controller;
	}

	@Test
	public void recordScreenKeepsRecordingsLongerThan800Ms() {
		// 800 ms is rejected and 801 kept, so a recording must be strictly longer than 800 ms.
		SARecorder shortOne = record(800).get();
		assertFalse(shortOne.isFinishing());
		assertEquals("时间太短了，再来一次吧！", ShadowToast.getTextOfLatestToast());
		assertEquals(RECORDER_ERR, shadowOf(shortOne).getResultIntent().getIntExtra(RECORDER_RS_KEY_MSG, 0));

		SARecorder longOne = record(801).get();
		assertTrue(longOne.isFinishing());
		assertEquals(RECORDER_RS_CODE, shadowOf(longOne).getResultCode());
		Intent result = shadowOf(longOne).getResultIntent();
		assertEquals(RECORDER_SUC, result.getIntExtra(RECORDER_RS_KEY_MSG, 0));
		// Kept recordings go into "audios" under the app's sdcard path.
		File audios = new File(MobileAppInfo.getSdcardAppPath(longOne), "audios");
		assertEquals(audios, new File(result.getStringExtra(RECORDER_RS_KEY_PATH)).getParentFile());
	}

	@Test
	public void recorderListsItsRecordingsAndOpensTheLastOne() throws Exception {
		File dir = new File(app.getCacheDir(), "records");
		SimpleAudioRecorder recorder = new SimpleAudioRecorder(dir);
		recorder.start();
		recorder.stop();
		File last = recorder.getCurrentFile();
		last.createNewFile(); // the recorder's output: MediaRecorder writes none here
		// getAllFile lists exactly what the recorder's folder holds, here the one file just made.
		assertEquals(Arrays.asList(last), Arrays.asList(recorder.getAllFile()));

		// openPlayer hands the last file to a viewer through an ACTION_VIEW intent with its file
		// Uri.
		recorder.openPlayer(app);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(last), view.getData());
	}

}
