/*
 * Declares checking a login's password and producing its transport and stored hash strings.
 */
package com.mellavio.sec.dao;

public interface PasswordMatcher {

	boolean verify(String login, String passwd);
	
	String hashForStorage(String loginid, String password);
	
	String hashForTransport(String loginid, String password);
	
	String encodeNewSalt(String plain);
}
