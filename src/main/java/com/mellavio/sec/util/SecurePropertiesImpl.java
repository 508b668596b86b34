/*
 * Loads an encrypted properties file from the classpath once, after construction, and answers
 * lookups from it. The key file is decrypted with a secret read from a system property. That
 * result, joined with a system id, becomes the key that decrypts the properties text, which is
 * then parsed into p. setKeyenv and setSystemid only take effect if called before the
 * post-construct step.
 */
package com.mellavio.sec.util;

import com.mellavio.sec.hash.encoder.SystemEncrypter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * Secure properties implementation.
 *
 */
@Component
public class SecurePropertiesImpl implements SecureProperties {
	
	Properties p = null;
	private String keyfilename;
	private String propfilename;
	private String keyenv = "key1key";
	private String systemid = null;
	
	
	public SecurePropertiesImpl(String keyfile, String propfile) {
		this.keyfilename = keyfile;
		this.propfilename = propfile;

	}
	
	@PostConstruct
	private void readProperties() {
		//read the key
		try {
			String ekey = readFile(keyfilename);
			SystemEncrypter se = new SystemEncrypter();
			// The system property named by keyenv is read, and the default string is used as the
			// secret when it is absent.
			String secret = System.getProperty(keyenv, "key1key");
			
			se.setKey(secret);
			String pkey = se.decrypt(ekey);
			// A systemid set through setSystemid takes precedence; otherwise the encrypter
			// supplies one.
			if(systemid == null)
				systemid = se.getSystemId();
			se.setKey(pkey+systemid);
			
			
			String epropStr = readFile(propfilename);
			String propStr = se.decrypt(epropStr);
			
			p = new Properties();
			p.load(new StringReader(propStr));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading or decrypting makes bean creation fail instead of leaving
			// p null.
			throw new IllegalStateException(e);
		}
	}
	
	private String readFile(String path) throws IOException {
		String ret = null;
		// The path is resolved on the classpath, not the file system, and a missing resource
		// throws IOException here.
		InputStream in = new ClassPathResource(path).getInputStream();
		try {
	    	// This IOUtils.toString overload decodes with the platform default charset.
	    	ret =IOUtils.toString(in);
	    } finally {
	    	IOUtils.closeQuietly(in);
	    }
		return ret;
	}	

	@Override
	public String getProperties(String key) {
		
		// Null p means readProperties has not run; this then throws NullPointerException.
		return p.getProperty(key);
	}

	public void setKeyenv(String keyenv) {
		this.keyenv = keyenv;
	}

	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}
	
	
}
