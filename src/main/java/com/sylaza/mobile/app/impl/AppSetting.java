/*
 * Keeps the app-wide animation switch in step with saved preferences. Construction reads the
 * stored value once and pushes it into AnimationManager, and setAnimation flips the switch and
 * then saves it; isAnimation reads the live switch, not storage.
 */
package com.sylaza.mobile.app.impl;

import android.content.ContextWrapper;

import com.sylaza.mobile.app.IAppSetting;
import com.sylaza.mobile.helper.SharedPrefHelper;
import com.sylaza.mobile.ui.anim.AnimationManager;

import java.util.Map;

/**
 * 应用设置
 */
public class AppSetting implements IAppSetting {
		
	/** 配置模块 */
	private final String APP_SETTING = "APP_SETTING";
	/** 动画开关 */
	private final String IS_ANIMATION = "IS_ANIMATION";
	
	private static IAppSetting appSetting;
	
	/** 
	 * 共享设置助手
	 */
	private SharedPrefHelper sharedPrefHelper;
	
	protected AppSetting(ContextWrapper context) {
		sharedPrefHelper = new SharedPrefHelper(context);
		init();
	}
	
	/**
	 * 根据保存的设置初始化动画开关，未设置时默认开启
	 */
	protected void init() {
		// A missing key in the APP_SETTING group counts as on.
		Map setting = sharedPrefHelper.getAll(APP_SETTING);
		if (setting.get(IS_ANIMATION) == null) {
			setting.put(IS_ANIMATION, true);
		}
		
		// Going through toString accepts a stored Boolean or string: true gives "true" and opens
		// the switch, while any text other than "true" (ignoring case) shuts it.
		boolean isAni = Boolean.parseBoolean(setting.get(IS_ANIMATION).toString());
		if (isAni) {
			AnimationManager.openSwitch();
		} else {
			AnimationManager.shutSwitch();
		}
		
	}
	
	/**
	 * The context from the first call is the one used to build the helper.
	 */
	public static IAppSetting getInstance(ContextWrapper context) {
		if (appSetting == null) {
			synchronized (AppSetting.class) {
				appSetting = new AppSetting(context);
			}
		}
		return appSetting;
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean isAnimation() {
		return AnimationManager.isAnimation();
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void setAnimation(boolean flag) {
		if (flag) {
			AnimationManager.openSwitch();
		} else {
			AnimationManager.shutSwitch();
		}
		// The switch is flipped before saving, so it takes effect at once.
		sharedPrefHelper.put(APP_SETTING, IS_ANIMATION, flag);
	}
	
}
