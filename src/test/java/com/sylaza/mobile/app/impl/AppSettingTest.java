package com.sylaza.mobile.app.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.sylaza.mobile.app.IAppSetting;
import com.sylaza.mobile.ui.anim.AnimationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

	@Test
	public void animationDefaultsOnAndTheSwitchIsSavedAcrossRestart() {
		Application context = RuntimeEnvironment.getApplication();
		// Switched off first, so the true below must come from the setting's own default, not the
		// static switch.
		AnimationManager.shutSwitch();
		IAppSetting setting = AppSetting.getInstance(context);
		assertTrue(setting.isAnimation());

		setting.setAnimation(false);
		assertFalse(AnimationManager.isAnimation());

		AnimationManager.openSwitch();
		// After reopening the static switch, a fresh AppSetting still reads false, so the value
		// was persisted.
		assertFalse(new AppSetting(context).isAnimation());
	}

}
