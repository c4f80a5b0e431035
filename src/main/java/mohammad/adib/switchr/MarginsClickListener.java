/*
 * Preference click handler on the general settings screen that starts TriggerEditorActivity, using
 * the context given at construction, and reports the click as handled.
 */
package mohammad.adib.switchr;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import mohammad.adib.switchr.trigger.TriggerEditorActivity;

class MarginsClickListener
    implements Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        // The intent is built from the stored context but launched through the fragment, which
        // starts it from the fragment's host activity.
        fragment.startActivity(new Intent(con, TriggerEditorActivity.class));
        return true;
    }

    private final Context con;
    final SettingsActivity.GeneralPrefsFragment fragment;

    MarginsClickListener(SettingsActivity.GeneralPrefsFragment fragment, Context con)
    {
        this.fragment = fragment;
        this.con = con;
    }
}
