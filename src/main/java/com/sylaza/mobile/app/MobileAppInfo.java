package com.sylaza.mobile.app;

import android.content.Context;

import java.io.File;

/**
 * 应用信息
 */
public class MobileAppInfo {

	private Context context;

	private MobileAppInfo(Context context) {
		// Keeps the application context, so an instance never holds on to an Activity.
		this.context = context.getApplicationContext();
	}

	public static MobileAppInfo getInstance(Context context) {
		// Not a singleton: each call builds a new instance.
		return new MobileAppInfo(context);
	}

	/**
	 * 应用在外部存储上的目录
	 * @param context 上下文
	 * @return 目录路径
	 */
	public static String getSdcardAppPath(Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable, and this call then
		// throws NullPointerException.
		return context.getExternalFilesDir(null).getAbsolutePath();
	}

	/**
	 * 已安装的应用安装包
	 * @return 安装包文件
	 */
	public File getApk() {
		return new File(context.getApplicationInfo().sourceDir);
	}

}
