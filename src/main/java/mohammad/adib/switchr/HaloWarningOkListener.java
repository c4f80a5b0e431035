/*
 * Okay-button handler for the popup-behavior dialog; it writes the flag that HaloClickListener
 * checks, in the same prefs object it was given.
 */
package mohammad.adib.switchr;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class HaloWarningOkListener
    implements DialogInterface.OnClickListener
{

    /**
     * Sets haloWarning, which stops the popup-behavior dialog from showing on later clicks.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        // commit() writes to storage before returning, so the flag outlasts a restart.
        prefs.edit().putBoolean("haloWarning", true).commit();
    }

    private final SharedPreferences prefs;
    final HaloClickListener listener;

    HaloWarningOkListener(HaloClickListener listener, SharedPreferences prefs)
    {
        this.listener = listener;
        this.prefs = prefs;
    }
}
