/*
 * Settings click handler that asks the Trigger floating window to refresh by sending it a data
 * message through StandOutWindow.
 */
package mohammad.adib.switchr;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;

import mohammad.adib.switchr.trigger.Trigger;

import wei.mark.standout.StandOutWindow;

class IndicatorClickListener
    implements Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        // Sends REFRESH_CODE with an empty bundle to Trigger window 0, from Trigger window 0.
        StandOutWindow.sendData(con, Trigger.class, 0, Trigger.REFRESH_CODE, new Bundle(), Trigger.class, 0);
        // Returning true marks the click as handled; nothing here waits for the window to react.
        return true;
    }

    /**
     * Context through which the message reaches the Trigger window service.
     */
    private final Context con;
    final SettingsActivity.GeneralPrefsFragment fragment;

    IndicatorClickListener(SettingsActivity.GeneralPrefsFragment fragment, Context con)
    {
        this.fragment = fragment;
        this.con = con;
    }
}
