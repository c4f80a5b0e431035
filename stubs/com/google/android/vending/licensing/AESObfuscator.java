package com.google.android.vending.licensing;

/**
 * Stand-in for the licence library's obfuscator (licence server client, not rebuilt); it holds
 * nothing, since the stand-in checker stores no licence.
 */
public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
