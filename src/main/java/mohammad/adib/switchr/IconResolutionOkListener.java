/*
 * Reacts to a dialog button click, whatever the button index, by doing nothing; it keeps the
 * IconResolutionClickListener given to its constructor.
 */
package mohammad.adib.switchr;

import android.content.DialogInterface;

class IconResolutionOkListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
    }

    final IconResolutionClickListener listener;

    IconResolutionOkListener(IconResolutionClickListener listener)
    {
        this.listener = listener;
    }
}
