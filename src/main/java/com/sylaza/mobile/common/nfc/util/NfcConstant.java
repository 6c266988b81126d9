/*
 * Integer status codes: 1 marks success and -1 marks an error.
 */
package com.sylaza.mobile.common.nfc.util;

public class NfcConstant {
    public static final int SUCCESS_CODE = 1;
    public static final int ERROR_CODE = -1;
}
