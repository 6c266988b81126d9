package com.sylaza.mobile.util.cipher;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 计算文本的MD5摘要
	 * @param text 文本(UTF-8)
	 * @return 32位小写十六进制串
	 */
	public static String hexDigest(String text) {
		try {
			// UTF-8 is fixed so the digest doesn't depend on the platform charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps leading zeros: "abc" gives 900150983cd24fb0d6963f7d28e17f72.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is wrapped as unchecked.
			throw new IllegalStateException(e);
		}
	}

}
