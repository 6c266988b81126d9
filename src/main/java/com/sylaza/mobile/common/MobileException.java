package com.sylaza.mobile.common;

/**
 * 移动端业务异常
 */
public class MobileException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public MobileException(String message) {
		// Checked exception: callers must catch or declare it.
		super(message);
	}

}
