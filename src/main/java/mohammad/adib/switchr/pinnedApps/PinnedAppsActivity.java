/*
 * Hosts a drag-sort list fragment of pinned apps and keeps its drag, sort and remove settings in
 * fields, which getNewDslvFragment copies into each new fragment. Dialog callbacks either rebuild
 * the fragment, for a change of remove mode, or adjust the live fragment's controller and list
 * view. Local broadcasts "kill" and "refreshPinnedApps" close the screen or reload the list. When
 * the "pinnedApps" preference is empty, PinAppsActivity opens at once so apps can be chosen. The
 * options menu adds apps up to a limit and toggles the "showCurrentApp" preference.
 */
package mohammad.adib.switchr.pinnedApps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.activity.PinAppsActivity;
import mohammad.adib.switchr.R;

public class PinnedAppsActivity extends FragmentActivity implements
		RemoveModeDialog.RemoveOkListener, DragInitModeDialog.DragOkListener,
		EnablesDialog.EnabledOkListener {

	/**
	 * Both counts go to DSLVFragmentClicks.newInstance and stay zero here.
	 */
	private int mNumHeaders = 0;
	private int mNumFooters = 0;

	private int mDragStartMode = DragSortController.ON_DRAG;
	private boolean mRemoveEnabled = true;
	private int mRemoveMode = DragSortController.FLING_REMOVE;
	private boolean mSortEnabled = true;
	private boolean mDragEnabled = true;

	private SharedPreferences prefs;

	/**
	 * Every fragment lookup in this class finds the list by this tag, so adds, replaces and
	 * lookups must use the same value.
	 */
	private String mTag = "dslvTag";

	private BroadcastReceiver killMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			finish();
		}
	};
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				// Any exception is caught and ignored, including a missing fragment, so a failed
				// refresh leaves the list as it was.
				DSLVFragment f = (DSLVFragment) getSupportFragmentManager()
						.findFragmentByTag(mTag);
				f.setListAdapter();
				// The empty-list hint is only hidden here and is never shown again by this class.
				if (f.getCount() > 0) {
					findViewById(R.id.noPinTV).setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_bed_main);

		// After recreation the fragment manager restores the existing fragment under mTag, so
		// adding one again would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.test_bed, getNewDslvFragment(), mTag)
					.commit();
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String pinnedApps = prefs.getString("pinnedApps", "");

		if (pinnedApps.length() > 0)
			findViewById(R.id.noPinTV).setVisibility(View.GONE);
		else {
			Intent launch = new Intent(this, PinAppsActivity.class);
			startActivity(launch);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pinned_apps_menu, menu);

		// getItem(1) is taken to be the show-current-app checkbox. Under style 2 that item is
		// removed instead.
		if (prefs.getInt("style", 0) != 2)
			menu.getItem(1).setChecked(
					prefs.getBoolean("showCurrentApp", true));
		else
			menu.removeItem(R.id.showCurrentAppCB);

		return true;
	}

	@Override
	public void onRemoveOkClick(int removeMode) {
		// Remove mode is applied only when a fragment is built, so a change replaces the whole
		// fragment. An unchanged mode does nothing.
		if (removeMode != mRemoveMode) {
			mRemoveMode = removeMode;
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.test_bed, getNewDslvFragment(), mTag)
					.commit();
		}
	}

	@Override
	public void onDragOkClick(int dragStartMode) {
		mDragStartMode = dragStartMode;
		DSLVFragment f = (DSLVFragment) getSupportFragmentManager()
				.findFragmentByTag(mTag);
		DragSortController controller = f.getController();
		controller.setDragInitMode(dragStartMode);
	}

	@Override
	public void onEnabledOkClick(boolean drag, boolean sort, boolean remove) {
		mSortEnabled = sort;
		mRemoveEnabled = remove;
		mDragEnabled = drag;

		DSLVFragment f = (DSLVFragment) getSupportFragmentManager()
				.findFragmentByTag(mTag);
		DragSortListView dslv = (DragSortListView) f.getListView();
		DragSortController controller = f.getController();
		controller.setRemoveEnabled(remove);
		controller.setSortEnabled(sort);
		dslv.setDragEnabled(drag);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_app) {
			DSLVFragment f = (DSLVFragment) getSupportFragmentManager()
					.findFragmentByTag(mTag);

			// The cap from Cache.getMaxTasks applies only when Cache.pro is false. Once the pinned
			// count reaches it, a toast appears instead of the picker.
			if (f.getCount() >= Cache.getMaxTasks(prefs) && !Cache.pro)
				Toast.makeText(this, "App limit reached", Toast.LENGTH_SHORT)
						.show();
			else {
				Intent launch = new Intent(this, PinAppsActivity.class);
				startActivity(launch);
			}

		} else if (item.getItemId() == R.id.showCurrentAppCB) {
			// Stores the opposite of the current value. Because the default is true, the first tap
			// stores false.
			prefs.edit()
					.putBoolean(
							"showCurrentApp",
							prefs.getBoolean("showCurrentApp", true) ? false
									: true).commit();
			item.setChecked(prefs.getBoolean("showCurrentApp", true));
		}

		return true;
	}

	private Fragment getNewDslvFragment() {

		DSLVFragmentClicks f = DSLVFragmentClicks.newInstance(mNumHeaders,
				mNumFooters);

		// The fragment reads these fields when it sets itself up, so they are assigned before it
		// is added or replaced.
		f.removeMode = mRemoveMode;
		f.removeEnabled = mRemoveEnabled;
		f.dragStartMode = mDragStartMode;
		f.sortEnabled = mSortEnabled;
		f.dragEnabled = mDragEnabled;

		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		// "kill" finishes the activity and "refreshPinnedApps" reloads the list. Both receivers
		// are removed in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				killMessageReceiver, new IntentFilter("kill"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				refreshReceiver, new IntentFilter("refreshPinnedApps"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				killMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				refreshReceiver);
	}
}
