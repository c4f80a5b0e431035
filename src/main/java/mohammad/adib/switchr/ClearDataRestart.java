/*
 * Runnable posted by ClearDataConfirmListener after the preferences are wiped; it finishes the
 * settings activity and starts MainActivity, reaching the fragment through the confirm listener's
 * own listener chain.
 */
package mohammad.adib.switchr;

import android.content.Intent;

class ClearDataRestart
    implements Runnable
{

    public void run()
    {
        clickListener.listener.fragment.getActivity().finish();
        clickListener.listener.fragment.startActivity(new Intent(clickListener.listener.fragment.con, MainActivity.class));
    }

    final ClearDataConfirmListener clickListener;

    ClearDataRestart(ClearDataConfirmListener clickListener)
    {
        this.clickListener = clickListener;
    }
}
