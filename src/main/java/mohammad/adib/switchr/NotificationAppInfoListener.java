/*
 * Dialog button handler from NotificationClickListener that opens the installed-app details for
 * this app through SettingsActivity.showInstalledAppDetails, using the context given at
 * construction.
 */
package mohammad.adib.switchr;

import android.content.Context;
import android.content.DialogInterface;

class NotificationAppInfoListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
        // The package name is fixed to the package these classes are declared in, so the details
        // shown are always this app's own.
        SettingsActivity.showInstalledAppDetails(con, "mohammad.adib.switchr");
    }

    private final Context con;
    final NotificationClickListener listener;

    NotificationAppInfoListener(NotificationClickListener listener, Context con)
    {
        this.listener = listener;
        this.con = con;
    }
}
