/*
 * Runs the password cycle by hand: it builds the transport and storage hashes for a login, stores
 * the storage hash in the employee and login tables, and then checks verify with the right
 * password and with a wrong one.
 */
package com.mellavio.sec;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.mellavio.sec.dao.PasswordMatcher;

/**
 * Hashes a login's password, stores it and verifies it, with the beans of example-context.xml.
 * Arguments: loginid (a number) and password.
 */
public class Example {

	public static void main(String[] args) {
		// Two arguments are required; fewer throw ArrayIndexOutOfBoundsException before the
		// context is opened.
		String loginid = args[0];
		String password = args[1];
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("example-context.xml")) {
			PasswordMatcher matcher = ctx.getBean(PasswordMatcher.class);
			String storage = matcher.hashForStorage(loginid, password);
			System.out.println("transport: " + matcher.hashForTransport(loginid, password));
			System.out.println("storage:   " + storage);

			JdbcTemplate jdbc = new JdbcTemplate(ctx.getBean(DataSource.class));
			// The employee row with npp 1 carries the stored hash, and the login row ties loginid
			// to that npp; both are written before verify runs.
			jdbc.update("insert into xemployee (npp, password) values (?, ?)", 1, storage);
			jdbc.update("insert into xlogin (loginid, npp) values (?, ?)", loginid, 1);

			System.out.println("verify " + password + ": " + matcher.verify(loginid, password));
			// Appending "x" makes a password that differs, which verify is expected to reject.
			System.out.println("verify wrong: " + matcher.verify(loginid, password + "x"));
		}
	}
}
