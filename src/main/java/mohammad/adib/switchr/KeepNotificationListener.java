/*
 * The other dialog choice from NotificationClickListener: it stores root as false and makes no
 * further call.
 */
package mohammad.adib.switchr;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class KeepNotificationListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
        // Writing false rather than removing the key leaves an explicit stored answer for later
        // reads of root.
        prefs.edit().putBoolean("root", false).commit();
    }

    private final SharedPreferences prefs;
    final NotificationClickListener listener;

    KeepNotificationListener(NotificationClickListener listener, SharedPreferences prefs)
    {
        this.listener = listener;
        this.prefs = prefs;
    }
}
