/*
 * Stores a password and a user name in one private SharedPreferences file. Each getter returns an
 * empty string when its key was never written, and each writer commits before returning.
 */
package com.sylaza.mobile.common.screenlock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginUtil {
	/**
	 * Preferences file name used by all four methods, so they share one store.
	 */
	public static final String passfileName = "LocusPassword";
	
	public static String getPassword(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(passfileName, Context.MODE_PRIVATE);
		return settings.getString("password", "");
	}
	
	public static void resetPassword(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(passfileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Clearing writes an empty string, which getPassword reads back the same as a key that was
		// never set.
		editor.putString("password", "");
		editor.commit();
	}

	public static String getUserName(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(passfileName, Context.MODE_PRIVATE);
		return settings.getString("userName", "");
	}
	
	public static void reSetUserName(Context context, String userName)
	{
		SharedPreferences settings = context.getSharedPreferences(passfileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userName", userName);
		editor.commit();
	}
}
