/*
 * Encrypts a string with AES over a random number of layered rounds and reverses it. The key is
 * the last 16 characters of the string that MD5Hash.md5hash returns for keyValue, rebuilt on every
 * call. Output reads rounds::base64Salt::ciphertext, and the one-argument decrypt splits that
 * apart.
 */
package com.mellavio.sec.hash.encoder;

import com.mellavio.sec.util.MD5Hash;

import java.security.Key;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SystemProtector {

	private static final String ALGORITHM = "AES";
	private String keyValue;
	private Key key = null;
	private Random r = new Random();
	private static final String splitter = "::";

	public SystemProtector(String _key) {
		this.keyValue = _key;
		try {
			key = generateKey();
		} catch (Exception e) {
		}
	}

	public String encrypt(String value, String salt) throws Exception {
		Base64.Encoder be64 = Base64.getMimeEncoder();

		Key key = generateKey();
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.ENCRYPT_MODE, key);
		// Runs between 5 and 14 rounds. Each round puts the salt in front of the previous round's
		// Base64 text and encrypts the result again.
		int iteration = r.nextInt(10) + 5;
		byte[] encValue;
		String valueToEnc = null;
		String eValue = value;
		for (int i = 0; i < iteration; i++) {
			valueToEnc = salt + eValue;
			encValue = c.doFinal(valueToEnc.getBytes());
			eValue = be64.encodeToString(encValue);
		}
		return iteration + splitter + be64.encodeToString(salt.getBytes()) + splitter + eValue;
	}

	public String decrypt(String value, String salt, int iteration)
			throws Exception {
		Base64.Decoder bd64 = Base64.getMimeDecoder();

		Key key = generateKey();
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.DECRYPT_MODE, key);

		String dValue = null;
		String valueToDecrypt = value;
		byte[] decodedValue, decValue;
		for (int i = 0; i < iteration; i++) {
			decodedValue = bd64.decode(valueToDecrypt);
			decValue = c.doFinal(decodedValue);
			// Each round strips the salt's character count from the front, undoing the prefix that
			// encrypt added.
			dValue = new String(decValue).substring(salt.length());
			valueToDecrypt = dValue;
		}

		return dValue;
	}

	public String decrypt(final String encrypted) throws Exception {
		// Base64 and MIME line breaks contain no colons, so splitting on "::" yields exactly the
		// three fields.
		String[] parts = encrypted.split(splitter);
		String salt = new String(Base64.getMimeDecoder().decode(parts[1]));
		return this.decrypt(parts[2], salt, Integer.parseInt(parts[0]));
	}

	private Key generateKey() throws Exception {
		String hash = MD5Hash.md5hash(keyValue);
		return new SecretKeySpec(hash.substring(hash.length() - 16).getBytes(), ALGORITHM);
	}
}
