/*
 * Holds one login's PBKDF2 salt bytes and iteration count as a plain bean that is filled through
 * setters.
 */
package com.mellavio.sec.dao;

/**
 * Salt and PBKDF2 iterations of one login.
 *
 */
public class P1Salt {

	private String loginid;
	private int iterations;
	private byte[] salt;

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public int getIterations() {
		return iterations;
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	public byte[] getSalt() {
		return salt;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through getSalt.
	 */
	public void setSalt(byte[] salt) {
		this.salt = salt;
	}
}
