/*
 * A list page that builds its DragSortListView in onCreateView, set up by PinnedAppsAdapter.setUp
 * from its arguments and public mode fields, then fills it once the activity exists. Filling reads
 * the stored entries and loads each one's label and icon into a new PinnedAppsAdapter, which then
 * handles drags and removals. rateIt opens a store listing.
 */
package mohammad.adib.switchr.misc;

import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.app.PinnedApp;
import mohammad.adib.switchr.util.Cache;

/**
 * The settings' "Content" page: the pinned apps in a list the user sorts by dragging and clears
 * by flinging rows away.
 */
public class DSLVFragmentClicks extends ListFragment {
	/**
	 * Read once in onCreateView, so they must be set before the view is created; later changes
	 * take effect only with a new view.
	 */
	public int removeMode, dragStartMode;
	public boolean removeEnabled, sortEnabled, dragEnabled;

	/**
	 * Header and footer counts go into the arguments, where setUp reads them; an instance made any
	 * other way has no arguments for setUp to read.
	 */
	public static DSLVFragmentClicks newInstance(int headers, int footers) {
		DSLVFragmentClicks f = new DSLVFragmentClicks();
		Bundle args = new Bundle();
		args.putInt("headers", headers);
		args.putInt("footers", footers);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DragSortListView list = (DragSortListView) inflater.inflate(R.layout.dslv_list, container, false);
		PinnedAppsAdapter.setUp(list, getArguments(), dragStartMode, removeMode, removeEnabled, sortEnabled, dragEnabled);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because getActivity() is non-null by now, so the load is not skipped.
		setListAdapter();
	}

	/**
	 * Loads the pinned entries again; before the page is attached there is nothing to load into.
	 */
	public void setListAdapter() {
		Context context = getActivity();
		if (context == null)
			return;
		PinnedAppsAdapter adapter = new PinnedAppsAdapter(context);
		// An entry whose loading throws is skipped. It stays in the prefs only until the next drop
		// or removal saves the list without it.
		for (String entry : PinnedAppsAdapter.getEntries(context))
			try {
				PinnedApp app = new PinnedApp(context, entry);
				adapter.add(entry, app.loadLabel(), app.loadIcon());
			} catch (Exception e) {
				e.printStackTrace();
			}
		setListAdapter(adapter);
	}

	public void rateIt() {
		try {
			// If no activity handles the first link, the second is tried; a failure there is not
			// caught.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cache.DEV_GOOGLEPLAY_MOBILE + Cache.SWITCHR_ID)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cache.DEV_GOOGLEPLAY + Cache.SWITCHR_ID)));
		}
	}
}
