package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence server client, which is not rebuilt: every check is refused.
 */
public class LicenseChecker {
	/** The reason handed to dontAllow: no licence was found. */
	public static final int NOT_LICENSED = 1;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
