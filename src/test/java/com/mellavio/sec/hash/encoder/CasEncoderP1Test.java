/*
 * Tests PasswordMatcher against the beans of example-context.xml. A fresh context is built before
 * each test and closed after it. The tests cover the fixed transport hash, the same hash under
 * many threads, the format of the storage hash and its verification after rows are inserted, a new
 * salt from encodeNewSalt, and reading the salt from the salt table.
 */
package com.mellavio.sec.hash.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.mellavio.sec.dao.P1SaltDaoImpl;
import com.mellavio.sec.dao.PasswordMatcher;

public class CasEncoderP1Test {

	/**
	 * The expected transport hash for login "123" with password "secret", as asserted below.
	 */
	private static final String TRANSPORT = "8BAF6F9B467B4B7966A73AEBF3816A29";

	private ClassPathXmlApplicationContext ctx;
	private PasswordMatcher matcher;
	private JdbcTemplate jdbc;

	@Before
	public void setUp() {
		ctx = new ClassPathXmlApplicationContext("example-context.xml");
		matcher = ctx.getBean(PasswordMatcher.class);
		jdbc = new JdbcTemplate(ctx.getBean(DataSource.class));
	}

	@After
	public void tearDown() {
		ctx.close();
	}

	/**
	 * Parses the login as an int and uses it as the npp of both rows, so a non-numeric login
	 * throws NumberFormatException.
	 */
	static void store(JdbcTemplate jdbc, String loginid, String password) {
		jdbc.update("insert into xemployee (npp, password) values (?, ?)", Integer.parseInt(loginid), password);
		jdbc.update("insert into xlogin (loginid, npp) values (?, ?)", loginid, Integer.parseInt(loginid));
	}

	@Test
	public void transportHashIsTheDoubleMd5OfThePaddedLogin() {
		assertEquals(TRANSPORT, matcher.hashForTransport("123", "secret"));
	}

	@Test
	public void transportHashesInParallelThreadsStayRight() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> hashes = new ArrayList<>();
		// 20000 calls on four threads share one matcher, and every result must still equal the
		// single-thread hash.
		for (int i = 0; i < 20000; i++) {
			hashes.add(pool.submit(() -> matcher.hashForTransport("123", "secret")));
		}
		for (Future<String> hash : hashes) {
			assertEquals(TRANSPORT, hash.get());
		}
		pool.shutdown();
	}

	@Test
	public void storedHashVerifiesTheLoginsPassword() {
		String stored = matcher.hashForStorage("123", "secret");
		// The pattern is iterations, salt and hash joined by colons: a seven-digit count from
		// 1300000 to 1399999, 16 salt bytes as 32 hex digits and 64 hash bytes as 128.
		assertTrue(stored, stored.matches("13[0-9]{5}:[0-9a-f]{32}:[0-9a-f]{128}"));
		store(jdbc, "123", stored);

		// With the row stored, a second call must return the identical string, salt included.
		assertEquals(stored, matcher.hashForStorage("123", "secret"));
		assertTrue(matcher.verify("123", "secret"));
		assertFalse(matcher.verify("123", "Secret"));
		// Login 456 has no rows, so verify is expected to be false.
		assertFalse(matcher.verify("456", "secret"));

		String renewed = matcher.encodeNewSalt("123:" + TRANSPORT);
		// Index 1 is the salt field, which must differ from the stored salt.
		assertNotEquals(stored.split(":")[1], renewed.split(":")[1]);
	}

	@Test
	public void saltTableGivesTheSaltWhenNotEmbedded() {
		// Turns off embedded mode on the saltDao bean so that the salt comes from the salt table.
		ctx.getBean("saltDao", P1SaltDaoImpl.class).setEmbedded(false);
		byte[] salt = new byte[16];
		for (int i = 0; i < salt.length; i++) {
			salt[i] = (byte) i;
		}
		jdbc.update("insert into salt (loginid, iterations, salt) values (?, ?, ?)", "77", 42, salt);

		// Iterations 42 and salt bytes 0 to 15 must appear as the prefix
		// "42:000102030405060708090a0b0c0d0e0f:".
		assertTrue(matcher.hashForStorage("77", "secret").startsWith("42:000102030405060708090a0b0c0d0e0f:"));
	}
}
