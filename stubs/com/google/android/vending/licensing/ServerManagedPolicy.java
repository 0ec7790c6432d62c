/*
 * Stand-in for the store's licensing library: the policy handed to LicenseChecker.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
