/*
 * Shows three checkboxes backed by the enabled array, which gives both the initial checks and the
 * values updated on each toggle. OK reports the three values in drag, sort, remove order to the
 * host activity, which must implement EnabledOkListener.
 */
package mohammad.adib.switchr.pinnedApps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks which of dragging, sorting and removing are on and hands the choice to the activity.
 */
public class EnablesDialog extends DialogFragment {

	public interface EnabledOkListener {
		void onEnabledOkClick(boolean drag, boolean sort, boolean remove);
	}

	/**
	 * Indexes 0, 1 and 2 are drag, sort and remove, all on until the user unchecks them.
	 */
	private final boolean[] enabled = { true, true, true };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("Enable")
				.setMultiChoiceItems(new String[] { "Drag", "Sort", "Remove" }, enabled,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								enabled[which] = isChecked;
							}
						}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((EnabledOkListener) getActivity()).onEnabledOkClick(enabled[0], enabled[1], enabled[2]);
					}
				}).create();
	}
}
