/*
 * Encrypts and decrypts strings with a SystemProtector. Its key starts as a value derived from
 * this host's OS manufacturer, system serial number, processor identifier and logical processor
 * count. Each encrypt call draws a new random salt that travels inside the output, so decrypt
 * needs only the key. Failures are printed and give null.
 */
package com.mellavio.sec.hash.encoder;

import com.mellavio.sec.util.MD5Hash;

import java.security.SecureRandom;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

public class SystemEncrypter {
	
	String key = null;
	
	public SystemEncrypter() {
		super();
		this.key = getSystemId();
	}

	public String getSystemId() {
		String ret = null;
		SystemInfo systemInfo = new SystemInfo();
		OperatingSystem operatingSystem = systemInfo.getOperatingSystem();
		HardwareAbstractionLayer hardwareAbstractionLayer = systemInfo
				.getHardware();
		CentralProcessor centralProcessor = hardwareAbstractionLayer
				.getProcessor();
		String vendor = operatingSystem.getManufacturer();
		String systemSerialNumber = centralProcessor.getSystemSerialNumber();
		String processorIdentifier = centralProcessor.getIdentifier();
		int processors = centralProcessor.getLogicalProcessorCount();
		String delimiter = "#";
		String sid = vendor + delimiter + systemSerialNumber + delimiter
				+ processorIdentifier + delimiter + processors;
		ret = MD5Hash.md5hash(sid);
		return ret;
	}
	
	private String getSalt() {
        byte[] salt = new byte[128];
        SecureRandom secRandom = new SecureRandom();
        secRandom.nextBytes(salt);
        // The 128 random bytes become a String through the platform charset, and SystemProtector
        // embeds that string in its output in Base64.
        return new String(salt);
    }
	
	public String encrypt(String plain) {
		String salt = this.getSalt();
		SystemProtector sp = new SystemProtector(key);
		String encoded = null;
		try {
			encoded = sp.encrypt(plain, salt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encoded;
	}
	
	public String decrypt(String encoded) {
		SystemProtector sp = new SystemProtector(key);
		String decoded = null;
		try {
			decoded = sp.decrypt(encoded);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decoded;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * appendKey and prependKey rebuild the key around a freshly computed system id, replacing any
	 * value set earlier through setKey.
	 */
	public void appendKey(String key) {
		this.key = getSystemId() + key;
	}
	
	public void prependKey(String key) {
		this.key = key + getSystemId();
	}
	
	public String getKey() {
		return key;
	}
}
