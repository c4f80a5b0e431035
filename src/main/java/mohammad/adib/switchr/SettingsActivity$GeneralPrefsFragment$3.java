package mohammad.adib.switchr;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import mohammad.adib.switchr.trigger.TriggerEditorActivity;

class SettingsActivity$GeneralPrefsFragment$3
    implements android.preference.Preference.OnPreferenceClickListener
{

    /**
     * Opens the trigger editor over settings. Unlike the style picker, settings stays open and
     * back returns here.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        fragment.startActivity(new Intent(con, TriggerEditorActivity.class));
        return true;
    }

    private final Context con;
    final SettingsActivity.GeneralPrefsFragment fragment;

    SettingsActivity$GeneralPrefsFragment$3(SettingsActivity.GeneralPrefsFragment generalprefsfragment, Context context)
    {
        fragment = generalprefsfragment;
        con = context;
    }
}
