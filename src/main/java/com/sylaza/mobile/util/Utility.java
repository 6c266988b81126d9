package com.sylaza.mobile.util;

import com.sylaza.mobile.common.MobileException;

/**
 * 通用工具
 */
public class Utility {

	/**
	 * 抛出错误
	 * @param message 错误信息
	 * @throws MobileException 总是抛出
	 */
	public static void error(String message) throws MobileException {
		// Always throws. The compiler doesn't know this, so callers still need a return after the
		// call.
		throw new MobileException(message);
	}

}
