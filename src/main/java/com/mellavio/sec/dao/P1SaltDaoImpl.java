/*
 * Supplies a salt and an iteration count for password hashing, either freshly generated or
 * recovered for an existing login. In embedded mode, which is the default, it reads the employee
 * password joined to the login and parses the salt out of that stored string. Otherwise it reads a
 * salt table row through the row mapper. Any failure is logged and yields null.
 */
package com.mellavio.sec.dao;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Random;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class P1SaltDaoImpl implements P1SaltDao {
	
	private final Log logger = LogFactory.getLog(this.getClass());

	private DataSource dataSource;

	private JdbcTemplate jdbcTemplate;
	
	private boolean isEmbedded = true;
	
	private Random r = new Random();
	private int lowRandom;
	private int highRandom;
	
	public P1SaltDaoImpl() {
		super();
		this.lowRandom = 1300000;
		this.highRandom = 1400000;
	}

	@Override
	public P1Salt getSalt(String loginid) {
		P1Salt ret = null;
		try {
			// Null or one-character login ids skip the lookup and get a fresh salt, which is how
			// encodeNewSalt obtains one by passing null.
			if (loginid == null || (loginid != null && loginid.length() < 2)) {
				ret = initSalt();
			} else {
				jdbcTemplate = new JdbcTemplate(dataSource);
				String sql = null;
				if (isEmbedded) {
					// stored password format: iterations:hexSalt:hexHash
					String passwd = this.getStoredPassword(loginid);
					// A missing stored password, or one without the separator, gets a fresh random
					// salt, so a hash built from it will not equal the stored value.
					if (passwd == null ||
						(passwd != null && !passwd.contains(":"))) {
						ret = initSalt();
					} else {
						String[] parts = passwd.split(":");
						ret = new P1Salt();
						ret.setIterations(Integer.parseInt(parts[0]));
						ret.setSalt(this.fromHex(parts[1]));
					}
				} else {
					sql = "select * from salt where loginid = ?";
					ret = (P1Salt)jdbcTemplate.queryForObject(sql,
							new Object[] { loginid }, new P1SaltRowMapper());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return ret;
	}
	
	private P1Salt initSalt() throws NoSuchAlgorithmException {
		P1Salt ret = new P1Salt();
		ret.setSalt(this.getSalt());
		// With the default bounds this gives 1300000 to 1399999. If highRandom is not above
		// lowRandom, nextInt throws, and getSalt logs the error and returns null.
		int iters = r.nextInt((highRandom - lowRandom)) + lowRandom;
		ret.setIterations(iters);
		return ret;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	private static byte[] getSalt() throws NoSuchAlgorithmException {
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        byte[] salt = new byte[16];
        sr.nextBytes(salt);
        return salt;
    }
	
	private class P1SaltRowMapper implements RowMapper {

		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			P1Salt ps = new P1Salt();
			ps.setLoginid(rs.getString("loginid"));
			ps.setIterations(rs.getInt("iterations"));
			ps.setSalt(rs.getBytes("salt"));
			return ps;
		}
	}
	
	private static byte[] fromHex(String hex) throws NoSuchAlgorithmException {
	    byte[] bytes = new byte[hex.length() / 2];
	    for(int i = 0; i<bytes.length ;i++)
	    {
	        // Each pair of hex digits becomes one byte, so "0a1b" yields {0x0a, 0x1b}; an odd
	        // trailing digit is dropped.
	        bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
	    }
	    return bytes;
	}

	public void setEmbedded(boolean isEmbedded) {
		this.isEmbedded = isEmbedded;
	}

	public void setLowRandom(int lowRandom) {
		this.lowRandom = lowRandom;
	}

	public void setHighRandom(int highRandom) {
		this.highRandom = highRandom;
	}

	@Override
	public String getStoredPassword(String loginid) {
		String ret = null;
		try {
			jdbcTemplate = new JdbcTemplate(dataSource);
			String sql = "select xe.password from xemployee xe " +
					"inner join xlogin xl on xl.npp = xe.npp " +
					"where xl.loginid=?";
			// queryForObject needs exactly one row; zero or several rows raise an exception that
			// is logged, and null is returned.
			ret = jdbcTemplate.queryForObject(sql, 
					new Object[] { loginid }, String.class);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return ret;
	}
	
	
}
