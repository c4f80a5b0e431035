/*
 * When the FAQ preference is tapped, records that tap by setting the faq_checked flag in the
 * support fragment's shared preferences; it does nothing else.
 */
package mohammad.adib.switchr;

import android.preference.Preference;

class FaqClickListener
    implements Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        fragment.prefs.edit().putBoolean("faq_checked", true).commit();
        return true;
    }

    final SettingsActivity.SupportPrefsFragment fragment;

    FaqClickListener(SettingsActivity.SupportPrefsFragment fragment)
    {
        this.fragment = fragment;
    }
}
