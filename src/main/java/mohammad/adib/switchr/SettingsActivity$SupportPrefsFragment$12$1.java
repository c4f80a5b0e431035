package mohammad.adib.switchr;

import android.content.DialogInterface;
import android.os.Handler;

import mohammad.adib.switchr.trigger.Trigger;

import wei.mark.standout.StandOutWindow;

class SettingsActivity$SupportPrefsFragment$12$1
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Closes Trigger windows first so none are open while prefs are cleared.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        StandOutWindow.closeAll(listener.fragment.con, Trigger.class);
        // Removes every key in this prefs file and writes synchronously.
        listener.fragment.prefs.edit().clear().commit();
        // Restart the app after a short delay
        (new Handler()).postDelayed(new SettingsActivity$SupportPrefsFragment$12$1$1(this), 1000L);
    }

    final SettingsActivity$SupportPrefsFragment$12 listener;

    SettingsActivity$SupportPrefsFragment$12$1(SettingsActivity$SupportPrefsFragment$12 clicklistener)
    {
        listener = clicklistener;
    }
}
