package com.galsato.tools.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text as lower-case hex, two digits a byte, the bytes joined by the separator
 * ("" gives the plain 32-digit form).
 */
public class Md5Utils {

	public String toMd5(String str, String separator) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			byte[] bytes = algorithm.digest(str.getBytes());
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				if (i > 0) {
					hexString.append(separator);
				}
				hexString.append(String.format("%02x", bytes[i] & 0xFF));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
