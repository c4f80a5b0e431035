/*
 * Reacts to a dialog button click by doing nothing; it keeps the ClearDataClickListener passed to
 * its constructor.
 */
package mohammad.adib.switchr;

import android.content.DialogInterface;

class ClearDataCancelListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
    }

    final ClearDataClickListener listener;

    ClearDataCancelListener(ClearDataClickListener listener)
    {
        this.listener = listener;
    }
}
