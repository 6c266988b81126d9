/*
 * Declares one string key and four int codes, paired as success and error for searching and for
 * sending a file.
 */
package com.sylaza.mobile.common.bluetooth.util;

public interface BluetoothConstant {
	
	public static final String AUTO_SEARCH_KEY = "autosearch";
	public static final int SUC_REQ_SEARCH = 991;
	public static final int ERR_REQ_SEARCH = 992;
	public static final int SUC_REQ_SEND_FILE = 981;
	public static final int ERR_REQ_SEND_FILE = 982;
}
