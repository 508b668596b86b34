/*
 * Hashes passwords in two stages. hashForTransport turns a numeric login id and a password into a
 * double MD5 hex string. encode then runs PBKDF2-HMAC-SHA1 over that string, using the salt and
 * iteration count that the salt DAO supplies for the login. Stored values read
 * iterations:hexSalt:hexHash, and verify rebuilds that string with the recovered salt and compares
 * the two.
 */
package com.mellavio.sec.hash.encoder;

import com.mellavio.sec.dao.P1Salt;
import com.mellavio.sec.dao.P1SaltDao;
import com.mellavio.sec.dao.PasswordMatcher;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jasig.cas.authentication.handler.PasswordEncoder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class CasEncoderP1 implements PasswordEncoder, PasswordMatcher {

	private final Log logger = LogFactory.getLog(getClass());

	SecretKeyFactory skf = null;

	MessageDigest md = null;

	@Autowired
	@Qualifier("saltDao")
	P1SaltDao saltDao;

	public CasEncoderP1() {
		super();

		try {
			this.skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			this.md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String encodeNewSalt(String plain) {
		// the plain parameter must be a concatenation of the loginid and the hash
		// of his credentials
		String[] pparts = plain.split(":");
		// A null login makes the DAO generate a fresh salt and iteration count, so every call
		// produces a new stored value.
		P1Salt p1 = saltDao.getSalt(null);
		return this.encode(p1, pparts[1]);
	}

	private String encode(P1Salt salt, String plain) {
		String ret = null;
		try {
			// A 512-bit key length gives a 64-byte hash, written as 128 hex digits after the
			// 32-digit hex salt.
			PBEKeySpec spec = new PBEKeySpec(plain.toCharArray(),
					salt.getSalt(), salt.getIterations(), 512);
			byte[] hash = skf.generateSecret(spec).getEncoded();
			ret = salt.getIterations() + ":" + toHex(salt.getSalt()) + ":" + toHex(hash);
		} catch (Exception e1) {
			logger.error(e1.getMessage());
		}
		return ret;
	}

	public String encode(String password) {
		String[] pparts = password.split(":");
		P1Salt p1 = saltDao.getSalt(pparts[0]);
		return this.encode(p1, pparts[1]);
	}

	private static String toHex(byte[] array) throws NoSuchAlgorithmException {
		BigInteger bi = new BigInteger(1, array);
		String hex = bi.toString(16);
		int paddingLength = (array.length * 2) - hex.length();
		if (paddingLength > 0) {
			// BigInteger drops leading zero bytes and the padding restores them: {0x00, 0x0f}
			// gives "f", which is padded with three zeros to "000f".
			return String.format("%0" + paddingLength + "d", 0) + hex;
		} else {
			return hex;
		}
	}

	@Override
	public boolean verify(String login, String passwd) {
		boolean ret = false;
		String storedPasswd = saltDao.getStoredPassword(login);
		String hTransport = this.hashForTransport(login, passwd);
		String inputPasswd = this.encode(login + ":" + hTransport);
		// When no salt is found, encode catches the failure and returns null, so the equals check
		// fails instead of throwing.
		ret = storedPasswd != null && storedPasswd.equals(inputPasswd);
		return ret;
	}
	
	/**
	 * Synchronized because every call shares one stateful MessageDigest instance.
	 */
	private synchronized String md5hash(String input) {
		String ret = null;
		
		byte[] array = md.digest(input.getBytes());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; ++i) {
			// OR-ing in 0x100 forces three hex digits so the substring keeps a leading zero: 0x0a
			// becomes "10a" and then "0a".
			sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100 ).substring(1,3));
		}
		ret = sb.toString().toUpperCase();
		return ret;
	}

	@Override
	public String hashForTransport(String loginid, String password) {
		String ret = null;
		
		// loginid must parse as an int. For example, "42" with "abc" gives "00042abc" followed by
		// seven spaces; passwords longer than ten characters are not cut.
		String ptext = String.format("%05d%-10s", Integer.parseInt(loginid),
				password);
		ret = md5hash(ptext);
		ret = md5hash(ret);
		return ret;
	}

	@Override
	public String hashForStorage(String loginid, String password) {
		String ret = null;
		String hTransport = this.hashForTransport(loginid, password);
		ret = this.encode(loginid + ":" + hTransport);
		return ret;
	}

}
