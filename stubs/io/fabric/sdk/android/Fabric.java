package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric crash-report service, which is not rebuilt: starting it does nothing.
 */
public class Fabric {
	public static void with(Context context, Object... kits) {
	}
}
