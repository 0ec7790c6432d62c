/*
 * Stand-in for the store's licensing library: the obfuscator handed to the policy.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
