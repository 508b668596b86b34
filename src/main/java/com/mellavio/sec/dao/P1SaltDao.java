/*
 * Declares lookups, by login id, of salt parameters and of the stored password string.
 */
package com.mellavio.sec.dao;

public interface P1SaltDao {

	P1Salt getSalt(String loginid);
	
	String getStoredPassword(String loginid);
}
