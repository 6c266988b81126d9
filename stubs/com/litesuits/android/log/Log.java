/*
 * Stand-in for the LiteSuits logging library, which no registry serves: only the member this
 * project calls, handing on to android.util.Log.
 */
package com.litesuits.android.log;

public class Log {

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

}
