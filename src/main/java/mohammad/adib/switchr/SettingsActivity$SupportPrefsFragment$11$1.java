package mohammad.adib.switchr;

import android.content.DialogInterface;

import mohammad.adib.switchr.trigger.Trigger;

import wei.mark.standout.StandOutWindow;

// Referenced classes of package mohammad.adib.switchr:
//            SettingsActivity

class SettingsActivity$SupportPrefsFragment$11$1
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Opens this app's info screen, then closes every Trigger window.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        SettingsActivity.showInstalledAppDetails(listener.fragment.con, "mohammad.adib.switchr");
        StandOutWindow.closeAll(listener.fragment.con, Trigger.class);
    }

    final SettingsActivity$SupportPrefsFragment$11 listener;

    SettingsActivity$SupportPrefsFragment$11$1(SettingsActivity$SupportPrefsFragment$11 clicklistener)
    {
        listener = clicklistener;
    }
}
