/*
 * Preference click handler on the support settings screen that opens a fixed developer photo page
 * with an ACTION_VIEW intent, leaving it to whichever installed app handles the link.
 */
package mohammad.adib.switchr;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class DeveloperPhotosClickListener
    implements Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://photos.example/app-developer")));
        // Returning true marks the click as handled, so the preference does no further default
        // handling.
        return true;
    }

    final SettingsActivity.SupportPrefsFragment fragment;

    DeveloperPhotosClickListener(SettingsActivity.SupportPrefsFragment fragment)
    {
        this.fragment = fragment;
    }
}
