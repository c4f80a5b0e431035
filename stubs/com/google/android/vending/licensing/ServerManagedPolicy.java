package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's server-managed policy (licence server client, not
 * rebuilt); the stand-in checker refuses whatever policy it is given.
 */
public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
