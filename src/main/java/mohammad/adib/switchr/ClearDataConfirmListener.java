/*
 * Runs when the clear-data dialog is confirmed. It closes the Trigger windows, wipes the settings
 * fragment's shared preferences, then posts a ClearDataRestart one second later to relaunch the
 * app.
 */
package mohammad.adib.switchr;

import android.content.DialogInterface;
import android.os.Handler;

import mohammad.adib.switchr.trigger.Trigger;

import wei.mark.standout.StandOutWindow;

class ClearDataConfirmListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
        StandOutWindow.closeAll(listener.fragment.con, Trigger.class);
        // commit() writes synchronously, so the wipe has been stored before the delayed restart
        // runs.
        listener.fragment.prefs.edit().clear().commit();
        // Restart the app after a short delay
        (new Handler()).postDelayed(new ClearDataRestart(this), 1000L);
    }

    final ClearDataClickListener listener;

    ClearDataConfirmListener(ClearDataClickListener listener)
    {
        this.listener = listener;
    }
}
