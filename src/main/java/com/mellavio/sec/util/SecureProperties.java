package com.mellavio.sec.util;

/**
 * Security safe properties into one file.
 *
 */
public interface SecureProperties {
	/**
	 * Looks up one value from the decrypted properties file by key.
	 */
	String getProperties(String key);
}
