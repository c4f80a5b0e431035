/*
 * Keeps three parallel lists, for entries, labels and icons, that share one index. add appends to
 * all three. drop and remove change all three together, then save rewrites the pref and refreshes
 * the list. The static getEntries and setUp let the fragment read the pref and configure the list
 * before an adapter exists.
 */
package mohammad.adib.switchr.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import mohammad.adib.switchr.R;

/**
 * The "pinnedApps" entries as the rows of a DragSortListView, shared by the pinned-app lists. A
 * drop moves an entry and a removal deletes it; either way "pinnedApps" is written back as
 * "package,class-->" entries in the new order.
 */
public class PinnedAppsAdapter extends BaseAdapter implements DragSortListView.DropListener,
		DragSortListView.RemoveListener {
	private final Context context;
	/**
	 * Invariant: the three lists have the same length, and index i in each describes the same row;
	 * getView relies on this.
	 */
	private final List<String> entries = new ArrayList<String>(), labels = new ArrayList<String>();
	private final List<Drawable> icons = new ArrayList<Drawable>();

	public PinnedAppsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The stored entries, in order.
	 */
	public static List<String> getEntries(Context context) {
		List<String> entries = new ArrayList<String>();
		// An empty pref splits into one empty piece, and a doubled separator leaves one in the
		// middle; the length check drops both. Example: "p,A-->q,B-->" yields "p,A" and "q,B".
		for (String entry : PreferenceManager.getDefaultSharedPreferences(context).getString("pinnedApps", "").split("-->"))
			if (entry.length() > 0)
				entries.add(entry);
		return entries;
	}

	/**
	 * Gives the list its empty header and footer rows, and lets it drag rows by their handle and
	 * remove them as the modes say.
	 */
	public static DragSortController setUp(DragSortListView list, Bundle counts, int dragStartMode, int removeMode,
			boolean removeEnabled, boolean sortEnabled, boolean dragEnabled) {
		// The header and footer views are empty and not selectable, and they sit before and after
		// the rows.
		for (int i = 0; i < counts.getInt("headers"); i++)
			list.addHeaderView(new View(list.getContext()), null, false);
		for (int i = 0; i < counts.getInt("footers"); i++)
			list.addFooterView(new View(list.getContext()), null, false);
		DragSortController controller = new DragSortController(list);
		// Drags start from the view with this id inside a row.
		controller.setDragHandleId(R.id.drag_handle);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		// The controller is both the float view manager and the touch listener, so it draws the
		// dragged row and receives the touches that move it.
		list.setFloatViewManager(controller);
		list.setOnTouchListener(controller);
		list.setDragEnabled(dragEnabled);
		return controller;
	}

	public void add(String entry, String label, Drawable icon) {
		entries.add(entry);
		labels.add(label);
		icons.add(icon);
	}

	public void drop(int from, int to) {
		// Remove, then insert at to: moving 0 to 2 in [A,B,C] gives [B,C,A].
		entries.add(to, entries.remove(from));
		labels.add(to, labels.remove(from));
		icons.add(to, icons.remove(from));
		save();
	}

	/**
	 * Drops the row at that index from all three lists, keeping them aligned, and the saved order
	 * loses it too.
	 */
	public void remove(int which) {
		entries.remove(which);
		labels.remove(which);
		icons.remove(which);
		save();
	}

	private void save() {
		// Each entry is followed by the separator, so an empty list stores an empty string, which
		// getEntries reads back as no entries.
		String pinnedApps = "";
		for (String entry : entries)
			pinnedApps += entry + "-->";
		// commit() finishes the write before the list redraws.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pinnedApps", pinnedApps).commit();
		notifyDataSetChanged();
	}

	public int getCount() {
		return entries.size();
	}

	public Object getItem(int position) {
		return entries.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change when rows move.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its views, and only the icon and label are set again.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.pinned_app, parent, false);
		((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(icons.get(position));
		((TextView) row.findViewById(R.id.app_name)).setText(labels.get(position));
		return row;
	}
}
