/*
 * Lists every launcher activity with a checkbox that adds it to or removes it from a list stored
 * as a single preference string under the key held in bwlist. A background task queries and sorts
 * the activities and inflates one row per activity; onPostExecute adds the rows to the layout and
 * hides the progress bar. Each checkbox change rewrites the stored string at once.
 */
package mohammad.adib.switchr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BWActivity extends Activity {
	private PackageManager packageManager;
	/**
	 * Used both as the preference key and for the title, so the stored list and the heading always
	 * match.
	 */
	public static String bwlist = "blacklist";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_list);
		packageManager = getPackageManager();

		// Capitalises the first letter, so "blacklist" gives the title "Blacklist apps"; an empty
		// value would throw here.
		setTitle(bwlist.substring(0, 1).toUpperCase() + bwlist.substring(1)
				+ " apps");
		new BackgroundWorker().execute();
	}

	private class BackgroundWorker extends
			AsyncTask<Void, Void, List<View>> {
		public BackgroundWorker() {
		}

		@Override
		protected List<View> doInBackground(Void... voids) {
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(BWActivity.this);
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> list = getPackageManager().queryIntentActivities(
					mainIntent, 0);

			// Sorts by lower-cased label using Locale.US, so the order does not depend on the
			// device locale; labels are loaded again on each comparison.
			Collections.sort(list, new Comparator<ResolveInfo>() {
				public int compare(ResolveInfo app1, ResolveInfo app2) {
					String name1 = app1.loadLabel(packageManager).toString()
							.toLowerCase(Locale.US);
					String name2 = app2.loadLabel(packageManager).toString()
							.toLowerCase(Locale.US);
					return name1.compareTo(name2);
				}
			});
			ArrayList<View> views=new ArrayList<View>();
			for (ResolveInfo app : list) {
				String pkg = app.activityInfo.packageName;
				final String name = app.loadLabel(packageManager).toString();
				LayoutInflater inflater = (LayoutInflater) BWActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				final View v = inflater.inflate(R.layout.app_info, null, true);
				ImageView iv = (ImageView) v.findViewById(R.id.app_icon);
				iv.setImageDrawable(app.loadIcon(packageManager));
				TextView nametv = (TextView) v.findViewById(R.id.app_name);
				nametv.setText(name);

				final CheckBox cb = (CheckBox) v
						.findViewById(R.id.app_checkbox);
				// Entries are stored as "|pkg:name" in a single preference string; a whole entry,
				// between separators, must match
				cb.setChecked((prefs.getString(bwlist, "")+"|").contains("|"+pkg+":"+name+"|"));
				// A final copy of the package name so the listener below can capture it.
				final String fpkg=pkg;
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton b,
							boolean checked) {
						if (checked) {
							// Appends one entry, so an empty string becomes "|a:A" and then
							// "|a:A|b:B".
							prefs.edit().putString(bwlist,prefs.getString(bwlist, "")+"|"+fpkg+":"+name).commit();
						} else {
							// The whole entry is removed with one separator and doubled separators
							// are collapsed. For example, "|a:A|b:B" minus "a:A" gives "|b:B|".
							prefs.edit().putString(bwlist,(prefs.getString(bwlist, "")+"|").replace("|"+fpkg+":"+name+"|", "|").replace("||", "|")).commit();
						}
					}
				});
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping anywhere on the row toggles the checkbox, which fires its
						// listener and updates the stored list.
						cb.setChecked(!cb.isChecked());
					}
				});
				views.add(v);
			}
			return views;
		}

		@Override
		protected void onPostExecute(List<View> views) {
			// Runs on the UI thread, so the rows are attached here rather than in doInBackground.
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			for (View v : views)ll.addView(v);
			findViewById(R.id.loadingPb).setVisibility(View.GONE);
		}
	}
}
