/*
 * Dialog button handler created by NotificationClickListener that stores root as true, then calls
 * SettingsActivity.hideNotif with the context given at construction.
 */
package mohammad.adib.switchr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class HideNotificationWithRootListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
        // The flag is committed before hideNotif runs, so if that call reads root from these
        // preferences it sees true.
        prefs.edit().putBoolean("root", true).commit();
        SettingsActivity.hideNotif(con);
    }

    private final Context con;
    private final SharedPreferences prefs;
    final NotificationClickListener listener;

    HideNotificationWithRootListener(NotificationClickListener listener, SharedPreferences prefs, Context con)
    {
        this.listener = listener;
        this.prefs = prefs;
        this.con = con;
    }
}
