/*
 * Inflates a DragSortListView and lets PinnedAppsAdapter.setUp configure it from the fragment
 * arguments and the public mode and enable fields, keeping the returned controller for
 * getController. Because setUp reads those fields in onCreateView, they must be set before the
 * view is created. Once the activity exists, setListAdapter builds a fresh adapter from the stored
 * entries.
 */
package mohammad.adib.switchr.pinnedApps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.misc.PinnedAppsAdapter;

/**
 * The pinned apps in a list the user sorts by dragging and clears by flinging rows away.
 */
public class DSLVFragment extends ListFragment {
	public int removeMode, dragStartMode;
	public boolean removeEnabled, sortEnabled, dragEnabled;
	private DragSortController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DragSortListView list = (DragSortListView) inflater.inflate(R.layout.dslv_list, container, false);
		controller = PinnedAppsAdapter.setUp(list, getArguments(), dragStartMode, removeMode, removeEnabled, sortEnabled,
				dragEnabled);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter();
	}

	/**
	 * Loads the pinned entries again.
	 */
	public void setListAdapter() {
		Context context = getActivity();
		PinnedAppsAdapter adapter = new PinnedAppsAdapter(context);
		for (String entry : PinnedAppsAdapter.getEntries(context))
			try {
				PinnedApp app = new PinnedApp(context, entry);
				adapter.add(entry, app.loadLabel(), app.loadIcon());
			} catch (Exception e) {
				e.printStackTrace();
			}
		setListAdapter(adapter);
	}

	public int getCount() {
		// Returns 0 until onActivityCreated has set an adapter.
		return getListAdapter() == null ? 0 : getListAdapter().getCount();
	}

	public DragSortController getController() {
		return controller;
	}
}
