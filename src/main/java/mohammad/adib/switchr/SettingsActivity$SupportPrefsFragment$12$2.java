package mohammad.adib.switchr;

import android.content.DialogInterface;

class SettingsActivity$SupportPrefsFragment$12$2
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Does nothing; AlertDialog closes itself after any button click.
     */
    public void onClick(DialogInterface dialog, int which)
    {
    }

    final SettingsActivity$SupportPrefsFragment$12 listener;

    SettingsActivity$SupportPrefsFragment$12$2(SettingsActivity$SupportPrefsFragment$12 clicklistener)
    {
        listener = clicklistener;
    }
}
