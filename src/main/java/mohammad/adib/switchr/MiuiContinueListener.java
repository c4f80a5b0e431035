/*
 * Continue-button handler for the popup-window dialog; it gets its context through the
 * MiuiClickListener that created it.
 */
package mohammad.adib.switchr;

import android.content.DialogInterface;

import mohammad.adib.switchr.trigger.Trigger;

import wei.mark.standout.StandOutWindow;

class MiuiContinueListener
    implements DialogInterface.OnClickListener
{

    /**
     * Opens this app's info screen, then closes every Trigger window.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        // The package name is fixed here, so it must match the installed package for the right
        // screen to open.
        SettingsActivity.showInstalledAppDetails(listener.fragment.con, "mohammad.adib.switchr");
        StandOutWindow.closeAll(listener.fragment.con, Trigger.class);
    }

    final MiuiClickListener listener;

    MiuiContinueListener(MiuiClickListener listener)
    {
        this.listener = listener;
    }
}
