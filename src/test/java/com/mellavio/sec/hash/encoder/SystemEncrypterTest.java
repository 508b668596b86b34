/*
 * Checks that the machine id of SystemEncrypter is 32 upper-case hex digits and the same across
 * instances, that encrypt and decrypt round-trip on the machine key, and that appending or
 * prepending an extra key gives keys that do not decrypt each other.
 */
package com.mellavio.sec.hash.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemEncrypterTest {

	@Test
	public void systemIdIsAStableMd5() {
		String id = new SystemEncrypter().getSystemId();
		// The assert message carries the id itself, so a failure shows the value that did not
		// match.
		assertTrue(id, id.matches("[0-9A-F]{32}"));
		assertEquals(id, new SystemEncrypter().getSystemId());
	}

	@Test
	public void encryptThenDecryptOnTheMachineKey() {
		SystemEncrypter se = new SystemEncrypter();
		assertEquals("plain text", se.decrypt(se.encrypt("plain text")));
	}

	@Test
	public void appendedKeyDiffersFromPrependedKey() {
		SystemEncrypter writer = new SystemEncrypter();
		writer.appendKey("k");
		String encrypted = writer.encrypt("plain text");

		SystemEncrypter same = new SystemEncrypter();
		same.appendKey("k");
		assertEquals("plain text", same.decrypt(encrypted));

		SystemEncrypter other = new SystemEncrypter();
		other.prependKey("k");
		// A decrypt under the wrong key is expected to return null rather than throw.
		assertNull(other.decrypt(encrypted));
	}
}
