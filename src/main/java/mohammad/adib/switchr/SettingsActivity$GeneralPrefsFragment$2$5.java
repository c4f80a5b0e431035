package mohammad.adib.switchr;

import android.content.DialogInterface;

class SettingsActivity$GeneralPrefsFragment$2$5
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Does nothing; AlertDialog closes itself after any button click.
     */
    public void onClick(DialogInterface dialog, int which)
    {
    }

    final SettingsActivity$GeneralPrefsFragment$2 listener;

    SettingsActivity$GeneralPrefsFragment$2$5(SettingsActivity$GeneralPrefsFragment$2 clicklistener)
    {
        listener = clicklistener;
    }
}
