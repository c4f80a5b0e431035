package mohammad.adib.switchr;

import android.content.Intent;

// Referenced classes of package mohammad.adib.switchr:
//            SettingsActivity, MainActivity

class SettingsActivity$SupportPrefsFragment$12$1$1
    implements java.lang.Runnable
{

    /**
     * Restart step: closes settings and starts MainActivity.
     */
    public void run()
    {
        // finish() only schedules the close, so the fragment can still start MainActivity on the
        // next line.
        clickListener.listener.fragment.getActivity().finish();
        clickListener.listener.fragment.startActivity(new Intent(clickListener.listener.fragment.con, MainActivity.class));
    }

    final SettingsActivity$SupportPrefsFragment$12$1 clickListener;

    SettingsActivity$SupportPrefsFragment$12$1$1(SettingsActivity$SupportPrefsFragment$12$1 onclicklistener)
    {
        clickListener = onclicklistener;
    }
}
