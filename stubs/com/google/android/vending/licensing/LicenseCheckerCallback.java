package com.google.android.vending.licensing;

/**
 * Stand-in for the licence library's callback (licence server client, not rebuilt): how the
 * result of a licence check is handed back.
 */
public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
