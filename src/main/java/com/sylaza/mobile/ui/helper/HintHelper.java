package com.sylaza.mobile.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示助手
 */
public class HintHelper {

	/**
	 * 短暂提示
	 * @param context 上下文
	 * @param message 提示内容
	 */
	public static void tip(Context context, String message) {
		// Must run on a thread with a Looper, normally the main thread.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短暂提示
	 * @param context 上下文
	 * @param stringId 提示内容的字符串资源
	 */
	public static void tip(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出提示框
	 * @param context 上下文
	 * @param message 提示内容
	 */
	public static void alert(Context context, String message) {
		// Needs an Activity context; an application context has no window to attach the dialog to.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

}
