package com.sylaza.mobile.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylaza.mobile.R;
import com.sylaza.mobile.app.MobileAppInfo;
import com.sylaza.mobile.common.MobileException;
import com.sylaza.mobile.common.audio.activity.AudioPlayerActivity;
import com.sylaza.mobile.common.audio.activity.AudioRecorderActivity;
import com.sylaza.mobile.common.audio.play.AudioPlayerService;
import com.sylaza.mobile.common.audio.play.impl.AudioPlayerBinder;
import com.sylaza.mobile.common.audio.util.SpectrumView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private File audio;

	@Before
	public void audioFile() throws Exception {
		audio = new File(app.getCacheDir(), "song.3gp");
		// The screens and service check that the file exists. A missing path binds nothing, and
		// play() throws.
		audio.createNewFile();
		// the decoder's part: the file lasts one second
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void playScreenPlaysTheFileThroughTheServiceAndFinishesAtTheEnd() {
		AudioPlayerBinder binder = (AudioPlayerBinder) Robolectric.setupService(AudioPlayerService.class).onBind(null);
		// Hands out the service's binder when the activity binds, since Robolectric doesn't start
		// bound services by itself.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioPlayerService.class),
				new ComponentName(app, AudioPlayerService.class), binder);
		Intent intent = new Intent().putExtra("path", audio.getAbsolutePath());
		AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
		// Lets asynchronous preparation finish so playback has started.
		idle(10);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof SpectrumView);
		assertTrue(binder.getMediaPlayer().isPlaying());
		assertFalse(activity.isFinishing());

		// Past the one-second duration, completion finishes the screen with result 1.
		idle(1100);
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void playScreenWithoutAnExistingFileBindsNothingAndStays() {
		Intent[] intents = { new Intent(), new Intent().putExtra("path", new File(app.getCacheDir(), "none.3gp").getPath()) };
		for (Intent intent : intents) {
			AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
			assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
			assertFalse(activity.isFinishing());
			// Result 1 is set even when nothing plays.
			assertEquals(1, shadowOf(activity).getResultCode());
		}
	}

	@Test
	public void playerServicePausesResumesStopsRestartsAndStopsOnRinging() throws Exception {
		ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class).create();
		AudioPlayerBinder binder = (AudioPlayerBinder) controller.get().onBind(null);
		binder.setAudioFile(audio);
		binder.play();
		idle(10);
		assertTrue(binder.getMediaPlayer().isPlaying());
		binder.pause();
		assertFalse(binder.getMediaPlayer().isPlaying());
		binder.keepOn();
		assertTrue(binder.getMediaPlayer().isPlaying());
		binder.stop();
		assertFalse(binder.getMediaPlayer().isPlaying());
		// reset restarts playback, again only after preparation.
		binder.reset();
		idle(10);
		assertTrue(binder.getMediaPlayer().isPlaying());

		// The ringing state stops playback straight away.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertFalse(binder.getMediaPlayer().isPlaying());

		binder.setAudioFile(new File(app.getCacheDir(), "none.3gp"));
		try {
			binder.play();
			fail();
		} catch (MobileException e) {
			// The message names the missing file.
			assertTrue(e.getMessage().contains("none.3gp"));
		}
		// Destroying the service releases and clears the player.
		controller.destroy();
		assertNull(binder.getMediaPlayer());
	}

	private static void touch(android.view.View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Touch at (1, 1), inside the button.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	private static int imageOf(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void recordScreenRecordsWhilePressedAndKeepsOnlyLongRecordings() throws Exception {
		AudioRecorderActivity activity = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
		ImageButton mic = (ImageButton) activity.findViewById(R.id.micButton);
		TextView label = (TextView) activity.findViewById(R.id.recordLabel);

		touch(mic, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.record_mic_press, imageOf(mic));
		assertEquals(activity.getString(R.string.recording), label.getText().toString());
		touch(mic, MotionEvent.ACTION_UP);
		// A press released at once is too short: a toast, the normal icon, and the screen stays.
		assertEquals("时间太短了,再来一次吧!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.record_mic_normal, imageOf(mic));
		assertFalse(activity.isFinishing());

		touch(mic, MotionEvent.ACTION_DOWN);
		Thread.sleep(850); // the screen times the press by the wall clock
		touch(mic, MotionEvent.ACTION_UP);
		// A long enough press ends the screen with the file placed under audios in the app's
		// external files directory.
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		File record = new File(shadowOf(activity).getResultIntent().getStringExtra("RECORD_PATH"));
		assertEquals(new File(MobileAppInfo.getSdcardAppPath(activity), "audios"), record.getParentFile());
	}

	@Test
	public void autoPlayRecordScreenOnlyShowsTheRecordingLook() {
		Intent intent = new Intent().putExtra("auto_play", true);
		AudioRecorderActivity activity = Robolectric.buildActivity(AudioRecorderActivity.class, intent).setup().get();
		ImageButton mic = (ImageButton) activity.findViewById(R.id.micButton);
		// With auto_play the screen shows the pressed icon and recording label without any touch.
		assertEquals(R.drawable.record_mic_press, imageOf(mic));
		assertEquals(activity.getString(R.string.recording), ((TextView) activity.findViewById(R.id.recordLabel)).getText().toString());
	}

}
