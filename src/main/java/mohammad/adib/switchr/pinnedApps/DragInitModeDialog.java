/*
 * Shows a single-choice list of three drag start modes. Each tap stores the matching mode from the
 * parallel modes array, and OK passes the stored mode to the host activity, which must implement
 * DragOkListener or the cast fails.
 */
package mohammad.adib.switchr.pinnedApps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mobeta.android.dslv.DragSortController;

/**
 * Asks how a drag starts and hands the choice to the activity.
 */
public class DragInitModeDialog extends DialogFragment {

	public interface DragOkListener {
		void onDragOkClick(int dragStartMode);
	}

	/**
	 * ON_DRAG matches the preselected index 1, so pressing OK without tapping still reports the
	 * choice shown.
	 */
	private int dragStartMode = DragSortController.ON_DRAG;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The order must match the label array, since the tapped index selects from both.
		final int[] modes = { DragSortController.ON_DOWN, DragSortController.ON_DRAG, DragSortController.ON_LONG_PRESS };
		return new AlertDialog.Builder(getActivity()).setTitle("Start dragging")
				.setSingleChoiceItems(new String[] { "On touch", "On drag", "On long press" }, 1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dragStartMode = modes[which];
							}
						}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((DragOkListener) getActivity()).onDragOkClick(dragStartMode);
					}
				}).create();
	}
}
