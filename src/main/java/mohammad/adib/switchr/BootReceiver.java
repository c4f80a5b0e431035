/*
 * For each broadcast received, starts MainActivity unless the "boot" preference is false, with a
 * missing value counting as true, and sets boot_up first.
 */
package mohammad.adib.switchr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {

	public static boolean boot_up = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("boot", true)) {
			boot_up = true;
			Intent i = new Intent(context, MainActivity.class);
			// NEW_TASK is required because a receiver's context is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

}
