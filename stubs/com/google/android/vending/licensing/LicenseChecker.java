/*
 * Stand-in for the store's licensing library. There is no licence server here, so every check
 * is refused: dontAllow with the not-licensed reason.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	/** The library's reason code for "not licensed" (291 would mean "retry"). */
	private static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
