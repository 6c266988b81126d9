package com.sylaza.mobile.common.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.screenlock.util.LoginUtil;
import com.sylaza.mobile.common.screenlock.view.LocusPassWordView;
import com.sylaza.mobile.util.cipher.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {

	/** Drags a finger over the given points of the 3x3 grid, as a person would. */
	private static void draw(Activity activity, int... points) {
		View view = activity.findViewById(R.id.lock_view);
		// The grid is square, with cells a third of the shorter side, and is centred in the view:
		// a 300x600 view gives cell 100, left 0 and top 150.
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float left = (view.getWidth() - 3 * cell) / 2;
		float top = (view.getHeight() - 3 * cell) / 2;
		long time = SystemClock.uptimeMillis();
		// This runs one step more than there are points, and the extra step sends ACTION_UP at the
		// last point; an empty points array makes points[-1] throw.
		for (int i = 0; i <= points.length; i++) {
			int point = points[Math.min(i, points.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times rise by 1 ms a step, so the events stay in order.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action,
					left + cell * (point % 3 + 0.5f), top + cell * (point / 3 + 0.5f), 0));
		}
	}

	private static String notice(Activity activity) {
		return ((TextView) activity.findViewById(R.id.notify)).getText().toString();
	}

	@Test
	public void setLockAsksTwiceRejectsAMismatchAndSavesTheSamePattern() {
		Intent intent = new Intent().putExtra("dataParam", "p1");
		SetScreenLockActivity activity = Robolectric.buildActivity(SetScreenLockActivity.class, intent).setup().get();
		View resetBtn = activity.findViewById(R.id.reset_btn);
		assertEquals("绘制解锁图案！", notice(activity));
		// The reset button shows only once a first pattern is held.
		assertEquals(View.GONE, resetBtn.getVisibility());

		draw(activity, 0, 1, 2, 5);
		assertEquals("再次绘制解锁图案！", notice(activity));
		assertEquals(View.VISIBLE, resetBtn.getVisibility());

		draw(activity, 0, 1, 2);
		assertEquals("与上次绘制不一致，请重新绘制！", notice(activity));
		assertFalse(activity.isFinishing());

		// Reset drops the first pattern, so the next two drawings start a fresh pair.
		resetBtn.performClick();
		assertEquals("绘制解锁图案！", notice(activity));
		draw(activity, 6, 4, 2);
		draw(activity, 6, 4, 2);
		assertTrue(activity.isFinishing());
		assertEquals(SetScreenLockActivity.SCREEN_LOCK, shadowOf(activity).getResultCode());
		assertEquals("p1", shadowOf(activity).getResultIntent().getStringExtra("dataParam"));
		// The saved password is the MD5 hex of the point indices in drawing order, so 6,4,2 gives
		// "642".
		assertEquals(MD5.hexDigest("642"), LoginUtil.getPassword(activity));
	}

	private ScreenUnlockActivity startUnlock() {
		// This saves pattern 0,1,2,5 with dataParam "p2" before the screen opens, and the unlock
		// result carries that "p2" back.
		new LocusPassWordView(RuntimeEnvironment.getApplication()).resetPassWord(MD5.hexDigest("0125"), "p2");
		Intent intent = new Intent().putExtra("forgetPageAction", "forget.page");
		return Robolectric.buildActivity(ScreenUnlockActivity.class, intent).setup().get();
	}

	@Test
	public void unlockAcceptsOnlyTheSavedPattern() {
		ScreenUnlockActivity activity = startUnlock();
		draw(activity, 0, 1, 4);
		assertEquals("解锁图案错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		draw(activity, 0, 1, 2, 5);
		assertTrue(activity.isFinishing());
		assertEquals(ScreenUnlockActivity.SCREEN_UNLOCK, shadowOf(activity).getResultCode());
		assertEquals("p2", shadowOf(activity).getResultIntent().getStringExtra("dataParam"));
	}

	@Test
	public void forgetClearsThePasswordAndReturnsTheForgetPage() {
		ScreenUnlockActivity activity = startUnlock();
		activity.findViewById(R.id.forget_btn).performClick();
		assertEquals("", LoginUtil.getPassword(activity));
		assertEquals(ScreenUnlockActivity.SCREEN_UNLOCK_FORGET, shadowOf(activity).getResultCode());
		assertEquals("forget.page", shadowOf(activity).getResultIntent().getStringExtra("forgetPageAction"));
	}

	@Test
	public void userNameReadsBackAndResetPasswordEmptiesTheSameStore() {
		Context context = RuntimeEnvironment.getApplication();
		new LocusPassWordView(context).resetPassWord("saved", "p3");
		LoginUtil.reSetUserName(context, "li");
		assertEquals("li", LoginUtil.getUserName(context));
		// resetPassword empties only the password; the user name in the same store is kept.
		LoginUtil.resetPassword(context);
		assertEquals("", LoginUtil.getPassword(context));
		assertEquals("li", LoginUtil.getUserName(context));
	}

}
