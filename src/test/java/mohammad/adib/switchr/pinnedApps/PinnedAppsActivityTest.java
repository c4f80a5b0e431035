/*
 * Tests the reorderable pinned-apps list, a DSLVFragment tagged dslvTag inside PinnedAppsActivity.
 * Reordering or removing rows rewrites the pinnedApps preference in list order. A local
 * refreshPinnedApps broadcast reloads the list from that preference, and a kill broadcast finishes
 * the activity. The add menu item opens the pin picker until six entries are listed, then shows a
 * toast instead. The second test drives the three option dialogs through choose() and reads the
 * resulting modes from the fragment's DragSortController.
 */
package mohammad.adib.switchr.pinnedApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mohammad.adib.switchr.Host;
import mohammad.adib.switchr.R;
import mohammad.adib.switchr.activity.PinAppsActivity;

@RunWith(RobolectricTestRunner.class)
public class PinnedAppsActivityTest {
	/**
	 * Stored forms of the two apps, each ending in the separator so they can be joined directly.
	 */
	private final String alpha = "com.example.alpha,com.example.alpha.Main-->",
			beta = "com.example.beta,com.example.beta.Main-->";

	private DSLVFragment list(PinnedAppsActivity activity) {
		// Idling first lets pending fragment work and broadcasts finish before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (DSLVFragment) activity.getSupportFragmentManager().findFragmentByTag("dslvTag");
	}

	/** Picks the given item of a mode dialog and presses OK. */
	private void choose(PinnedAppsActivity activity, DialogFragment dialog, int item) {
		dialog.show(activity.getSupportFragmentManager(), "mode");
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = ((AlertDialog) dialog.getDialog()).getListView();
		// performItemClick with a freshly made row view selects the item as a tap would; the OK
		// button then applies it.
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void thePinnedListReordersRemovesAndReloadsItsEntries() {
		Host host = new Host();
		host.installApp("com.example.alpha", "Alpha");
		host.installApp("com.example.beta", "Beta");
		SharedPreferences prefs = host.prefs;
		// Three entries in stored order: alpha, recent, beta.
		prefs.edit().putString("pinnedApps", alpha + "recent/running,0-->" + beta).commit();
		PinnedAppsActivity activity = Robolectric.buildActivity(PinnedAppsActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.noPinTV).getVisibility());
		DragSortListView rows = (DragSortListView) list(activity).getListView();
		assertEquals(3, list(activity).getCount());

		// Moving row 2 to the top gives beta, alpha, recent, and the new order is written at once.
		rows.moveItem(2, 0);
		assertEquals(beta + alpha + "recent/running,0-->", prefs.getString("pinnedApps", null));
		// Removing row 1 drops alpha; the preference is checked only after idling the looper.
		rows.removeItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(beta + "recent/running,0-->", prefs.getString("pinnedApps", null));

		prefs.edit().putString("pinnedApps", beta).commit();
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refreshPinnedApps"));
		assertEquals(1, list(activity).getCount());

		shadowOf(activity).clickMenuItem(R.id.add_app);
		assertEquals(PinAppsActivity.class.getName(), host.startedActivities().get(0).getComponent().getClassName());
		// Six entries with repeats still reach the limit, so the entry count decides, not the
		// number of distinct apps.
		prefs.edit().putString("pinnedApps", "recent/running,0-->" + alpha + beta + alpha + beta + alpha).commit();
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refreshPinnedApps"));
		// Called only for its idle, so the reload finishes before the menu click.
		list(activity);
		shadowOf(activity).clickMenuItem(R.id.add_app);
		assertEquals("App limit reached", ShadowToast.getTextOfLatestToast());

		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("kill"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theModeDialogsApplyToTheList() {
		new Host();
		PinnedAppsActivity activity = Robolectric.buildActivity(PinnedAppsActivity.class).setup().get();
		// Item positions map to controller settings: removal item 0 gives CLICK_REMOVE, drag-init
		// item 2 gives ON_LONG_PRESS, and enables item 2 turns removal off.
		choose(activity, new RemoveModeDialog(), 0);
		assertEquals(DragSortController.CLICK_REMOVE, list(activity).getController().getRemoveMode());
		choose(activity, new DragInitModeDialog(), 2);
		assertEquals(DragSortController.ON_LONG_PRESS, list(activity).getController().getDragInitMode());
		choose(activity, new EnablesDialog(), 2);
		assertFalse(list(activity).getController().isRemoveEnabled());
	}
}
