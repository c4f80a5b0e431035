/*
 * Shows a single-choice list of the two removal modes. Each tap stores the matching mode from the
 * parallel modes array, and OK passes it to the host activity, which must implement
 * RemoveOkListener or the cast fails.
 */
package mohammad.adib.switchr.pinnedApps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mobeta.android.dslv.DragSortController;

/**
 * Asks how rows are removed and hands the choice to the activity.
 */
public class RemoveModeDialog extends DialogFragment {

	public interface RemoveOkListener {
		void onRemoveOkClick(int removeMode);
	}

	/**
	 * FLING_REMOVE matches the preselected index 1, so pressing OK without tapping reports the
	 * mode shown.
	 */
	private int removeMode = DragSortController.FLING_REMOVE;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The order must match the label array, since the tapped index selects from both.
		final int[] modes = { DragSortController.CLICK_REMOVE, DragSortController.FLING_REMOVE };
		return new AlertDialog.Builder(getActivity()).setTitle("Remove mode")
				.setSingleChoiceItems(new String[] { "Click remove", "Fling remove" }, 1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeMode = modes[which];
					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((RemoveOkListener) getActivity()).onRemoveOkClick(removeMode);
					}
				}).create();
	}
}
