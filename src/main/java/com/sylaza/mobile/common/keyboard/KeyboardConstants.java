package com.sylaza.mobile.common.keyboard;

import android.os.Handler;

/**
 * 静态常量
 *
 */
public class KeyboardConstants {

	/** Handler */
	public static Handler handler = new Handler();

	/** 键盘按钮id */
	public static final int KEYBOARD_BTN = 111;

}
