/*
 * Turns a string into its MD5 digest written as 32 upper-case hex digits.
 */
package com.mellavio.sec.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as upper-case hex.
 *
 */
public class MD5Hash {

	public static String md5hash(String input) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		// getBytes uses the platform default charset, so non-ASCII input hashes differently across
		// platforms.
		byte[] array = md.digest(input.getBytes());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; ++i) {
			// OR-ing 0x100 forces three hex digits, so 0x0A becomes "10a" and substring(1,3) keeps
			// "0a"; every byte gives exactly two digits.
			sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100 ).substring(1,3));
		}
		return sb.toString().toUpperCase();
	}
}
