package mohammad.adib.switchr;

import android.content.DialogInterface;

class SettingsActivity$SupportPrefsFragment$10$1
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Does nothing; AlertDialog closes itself after any button click.
     */
    public void onClick(DialogInterface dialog, int which)
    {
    }

    final SettingsActivity$SupportPrefsFragment$10 listener;

    SettingsActivity$SupportPrefsFragment$10$1(SettingsActivity$SupportPrefsFragment$10 clicklistener)
    {
        listener = clicklistener;
    }
}
