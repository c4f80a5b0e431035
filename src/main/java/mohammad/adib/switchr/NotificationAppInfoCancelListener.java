/*
 * Reacts to a dialog button click, whatever the button index, by doing nothing; it keeps the
 * NotificationClickListener given to its constructor.
 */
package mohammad.adib.switchr;

import android.content.DialogInterface;

class NotificationAppInfoCancelListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
    }

    final NotificationClickListener listener;

    NotificationAppInfoCancelListener(NotificationClickListener listener)
    {
        this.listener = listener;
    }
}
