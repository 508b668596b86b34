/*
 * Encrypts a multi-line value with SystemProtector and a pepper, then checks the parts of the
 * "::"-separated output, the round trip under the same key, and that another key does not give the
 * value back.
 */
package com.mellavio.sec.hash.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.Test;

public class SystemProtectorTest {

	private static final String VALUE = "db.user=sa\ndb.password=s3cret\nline three";

	@Test
	public void encryptThenDecryptGivesTheValueBack() throws Exception {
		SystemProtector sp = new SystemProtector("some key");
		String encrypted = sp.encrypt(VALUE, "pepper");
		String[] parts = encrypted.split("::");
		int rounds = Integer.parseInt(parts[0]);
		// The first part is a round count, which must lie from 5 to 14 inclusive.
		assertTrue(rounds >= 5 && rounds <= 14);
		// The MIME decoder tolerates line breaks in the Base64 of the pepper.
		assertEquals("pepper", new String(Base64.getMimeDecoder().decode(parts[1])));
		assertEquals(VALUE, sp.decrypt(encrypted));
	}

	@Test
	public void anotherKeyDoesNotGiveTheValueBack() throws Exception {
		String encrypted = new SystemProtector("some key").encrypt(VALUE, "pepper");
		String decrypted = null;
		// A wrong key may throw or return other text; either way decrypted must not equal VALUE.
		try {
			decrypted = new SystemProtector("other key").decrypt(encrypted);
		} catch (Exception e) {
			// a wrong key mostly fails the padding check
		}
		assertNotEquals(VALUE, decrypted);
	}
}
