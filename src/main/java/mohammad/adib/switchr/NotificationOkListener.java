/*
 * Reacts to a dialog button click by doing nothing; it keeps the NotificationClickListener passed
 * to its constructor.
 */
package mohammad.adib.switchr;

import android.content.DialogInterface;

class NotificationOkListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
    }

    final NotificationClickListener listener;

    NotificationOkListener(NotificationClickListener listener)
    {
        this.listener = listener;
    }
}
