/*
 * Writes two encrypted files into the test classpath and loads them through a SecurePropertiesImpl
 * bean. The key file holds the properties key encrypted under a secret, and the properties file is
 * encrypted under that key followed by a system id. Each test then reads values and varies where
 * the secret or the system id comes from.
 */
package com.mellavio.sec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.mellavio.sec.hash.encoder.SystemEncrypter;

public class SecurePropertiesImplTest {

	private static final String PROPERTIES_KEY = "properties key";

	/** Writes the key file and the properties file into the test classpath. */
	private void writeFiles(String secret, String systemid) throws Exception {
		// Resolves the classpath root as a directory, so the tests need their classes on disk and
		// not in a jar.
		File dir = new File(getClass().getResource("/").toURI());
		SystemEncrypter se = new SystemEncrypter();
		se.setKey(secret);
		Files.writeString(new File(dir, "test.key").toPath(), se.encrypt(PROPERTIES_KEY));
		// The second layer's key joins the properties key and the system id, so a different id
		// gives a different key.
		se.setKey(PROPERTIES_KEY + systemid);
		Files.writeString(new File(dir, "test.properties").toPath(), se.encrypt("db.user=sa\ndb.password=s3cret\n"));
	}

	private SecureProperties load(String property, String value) {
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Constructor argument 0 names the key file and argument 1 the properties file; an
			// optional bean property is set when one is given.
			ctx.registerBean("secureProperties", SecurePropertiesImpl.class, bd -> {
				bd.getConstructorArgumentValues().addIndexedArgumentValue(0, "test.key");
				bd.getConstructorArgumentValues().addIndexedArgumentValue(1, "test.properties");
				if (property != null) {
					bd.getPropertyValues().add(property, value);
				}
			});
			// The context is closed on return, yet the bean that was created is still handed back
			// and used.
			ctx.refresh();
			return ctx.getBean(SecureProperties.class);
		}
	}

	@Test
	public void readsTheValuesWithTheDefaultSecretAndTheMachineId() throws Exception {
		// With no keyenv set, the bean is expected to use "key1key" as its secret and the
		// machine's own id.
		writeFiles("key1key", new SystemEncrypter().getSystemId());
		SecureProperties p = load(null, null);
		assertEquals("sa", p.getProperties("db.user"));
		assertEquals("s3cret", p.getProperties("db.password"));
		// A key that is absent from the decrypted properties gives null.
		assertNull(p.getProperties("db.url"));
	}

	@Test
	public void readsTheSecretFromTheSystemPropertyNamedByKeyenv() throws Exception {
		// The system property is set before loading and cleared in finally, so that other tests
		// never see it.
		System.setProperty("secure.test.secret", "another secret");
		try {
			writeFiles("another secret", new SystemEncrypter().getSystemId());
			assertEquals("sa", load("keyenv", "secure.test.secret").getProperties("db.user"));
		} finally {
			System.clearProperty("secure.test.secret");
		}
	}

	@Test
	public void givenSystemIdTakesThePlaceOfTheMachines() throws Exception {
		// Encrypting under a fixed id that the bean also receives shows that the given id takes
		// the place of the machine's.
		writeFiles("key1key", "0123456789ABCDEF0123456789ABCDEF");
		assertEquals("sa", load("systemid", "0123456789ABCDEF0123456789ABCDEF").getProperties("db.user"));
	}
}
