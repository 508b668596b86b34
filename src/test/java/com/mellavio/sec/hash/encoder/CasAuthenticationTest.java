/*
 * Stores a storage hash for login 123 and then has the CAS JDBC handler from cas-context.xml
 * authenticate credentials whose password is the login, a colon and the transport hash. The test
 * checks that the right password yields principal 123 and that a wrong one throws
 * FailedLoginException.
 */
package com.mellavio.sec.hash.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.security.auth.login.FailedLoginException;
import javax.sql.DataSource;

import org.jasig.cas.adaptors.jdbc.QueryDatabaseAuthenticationHandler;
import org.jasig.cas.authentication.UsernamePasswordCredential;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.mellavio.sec.dao.PasswordMatcher;

/** CAS's own JDBC handler runs CasEncoderP1 as its PasswordEncoder. */
public class CasAuthenticationTest {

	@Test
	public void casHandlerAuthenticatesWithTheTransportHash() throws Exception {
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("cas-context.xml")) {
			PasswordMatcher matcher = ctx.getBean(PasswordMatcher.class);
			// Reuses the helper from the encoder test, which parses the login as an int, so it
			// must be numeric.
			CasEncoderP1Test.store(new JdbcTemplate(ctx.getBean(DataSource.class)), "123",
					matcher.hashForStorage("123", "secret"));
			QueryDatabaseAuthenticationHandler handler = ctx.getBean(QueryDatabaseAuthenticationHandler.class);

			String transport = matcher.hashForTransport("123", "secret");
			// The credential password has the form "loginid:transportHash", the same shape that
			// encodeNewSalt receives in the other test.
			assertEquals("123", handler.authenticate(new UsernamePasswordCredential("123", "123:" + transport))
					.getPrincipal().getId());
			assertThrows(FailedLoginException.class, () -> handler.authenticate(
					new UsernamePasswordCredential("123", "123:" + matcher.hashForTransport("123", "wrong"))));
		}
	}
}
