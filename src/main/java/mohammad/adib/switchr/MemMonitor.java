package mohammad.adib.switchr;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import mohammad.adib.switchr.util.Cache;

/**
 * The memory monitor reads the usage statistics, so it works once usage access is granted.
 */
public class MemMonitor {

	public static boolean isEnabled(Context context) {
		return Cache.isPermissionGiven();
	}

	public static void ask(Context context) {
		context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
