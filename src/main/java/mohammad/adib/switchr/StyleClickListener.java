/*
 * Moves from the general settings screen to StylePicker. It starts the picker, replaces the
 * default transition with a fade, and finishes the settings activity so that activity is not left
 * below the picker.
 */
package mohammad.adib.switchr;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

class StyleClickListener
    implements Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(con, StylePicker.class);
        fragment.startActivity(intent);
        // overridePendingTransition only applies when called right after startActivity or finish,
        // which is why it sits between the two.
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        fragment.getActivity().finish();
        return true;
    }

    private final Context con;
    final SettingsActivity.GeneralPrefsFragment fragment;

    StyleClickListener(SettingsActivity.GeneralPrefsFragment fragment, Context con)
    {
        this.fragment = fragment;
        this.con = con;
    }
}
