/*
 * Both public methods hash through encry and differ only in the algorithm name, MD5 or SHA-1; any
 * failure is printed and gives null.
 */
package com.prilerex.advertisement.util;

import java.security.MessageDigest;

public class Encryption {
	public static String encryMD5(String str)
	{
		return encry(str, "MD5");
	}

	public static String encrySHA(String str)
	{
		return encry(str, "SHA-1");
	}

	/**
	 * The digest of str's UTF-8 bytes as lowercase hex; null for a null str.
	 */
	private static String encry(String str, String algorithm)
	{
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
			StringBuilder result = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps each byte in 0..255, so byte -1 prints as ff; MD5's 16 bytes give
				// 32 characters.
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
