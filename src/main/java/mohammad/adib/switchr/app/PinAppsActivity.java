/*
 * Lets the user choose which launcher entries are pinned, storing the choice as one string in
 * default shared preferences under "pinnedApps". onCreate starts a BackgroundWorker that queries
 * launchable activities, sorts them by lower-cased label, and builds one checkbox row per app
 * after two fixed rows for recent and running apps. onPostExecute then adds all rows to the layout
 * and hides the progress bar. Each row's checkbox listener reads the stored string, appends or
 * removes that row's "-->"-terminated token and commits at once, so rows share state only through
 * preferences. Destroying the activity sends a local refresh broadcast.
 */
package mohammad.adib.switchr.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.R;

public class PinAppsActivity extends Activity {

	/**
	 * Default shared preferences, holding the pinnedApps string and the style int that every row
	 * listener reads.
	 */
	private SharedPreferences prefs;
	/**
	 * Assigned in onCreate before the worker starts, because the sort comparator and the row
	 * builder use it from the background thread.
	 */
	private PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_list);

		packageManager = getPackageManager();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// prefs and packageManager must already be set here, since the worker reads both as soon
		// as it runs.
		new BackgroundWorker().execute();
	}

	private class BackgroundWorker extends AsyncTask<Void, Void, List<View>> {

		@Override
		protected List<View> doInBackground(Void... params) {
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			final List<ResolveInfo> appList;
			appList = getPackageManager().queryIntentActivities(mainIntent, 0);

			// Sorts by label lower-cased in a fixed US locale, so "apple" comes before "Banana"
			// regardless of case; labels are loaded again on every comparison.
			Collections.sort(appList, new Comparator<ResolveInfo>() {
				@Override
				public int compare(ResolveInfo app1, ResolveInfo app2) {
					String s1 = app1.loadLabel(packageManager).toString()
							.toLowerCase(Locale.US);
					String s2 = app2.loadLabel(packageManager).toString()
							.toLowerCase(Locale.US);
					return s1.compareTo(s2);
				}
			});

			List<View> views = new ArrayList<View>();

			// The two fixed rows always come first, type 0 for recent apps and 1 for running apps,
			// ahead of the sorted app rows.
			views.add(getRecentRunningAppsView(0));
			views.add(getRecentRunningAppsView(1));

			for (final ResolveInfo app : appList) {
				final String pkg = app.activityInfo.packageName;
				final String name = app.loadLabel(packageManager).toString();

				// Skips this app's own launcher entry so it never appears as a pinnable row.
				if (pkg.equals("mohammad.adib.switchr"))
					continue;

				LayoutInflater inflater = (LayoutInflater) PinAppsActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);

				final View v = inflater.inflate(R.layout.app_info, null, true);

				ImageView iv = (ImageView) v.findViewById(R.id.app_icon);
				iv.setImageDrawable(app.loadIcon(packageManager));

				TextView nametv = (TextView) v.findViewById(R.id.app_name);
				nametv.setText(name);

				final CheckBox cb = (CheckBox) v.findViewById(R.id.app_checkbox);

				// Pinned entries are stored as "package,activity-->" concatenated together
				final String info = app.activityInfo.packageName
						+ "," + app.activityInfo.name
						+ "-->";
				// The initial state is a substring test against the stored string, so the order of
				// pins does not matter.
				cb.setChecked(prefs.getString("pinnedApps", "").contains(info));
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
								String pinnedApps = prefs.getString(
										"pinnedApps", "");
								// Entry count: splitting "a-->b-->" gives 2, but an empty string
								// also gives 1, so the count reads 1 for both zero and one pin.
								int items = pinnedApps.split("-->").length;
								if (checked) {
									if (!pinnedApps.contains(info)) {
										// Without pro, a count of six or more blocks adding;
										// setChecked(false) re-enters this listener with checked
										// false, where removing the absent token changes nothing.
										if (!Cache.pro && items >= 6) {
											buttonView.setChecked(false);
											Toast.makeText(PinAppsActivity.this, "App limit reached", Toast.LENGTH_SHORT).show();
										} else {
											
											// With style 2 the warning appears once the count is
											// already 10 (10+1 > 10); the app is still added
											// afterwards.
											if (prefs.getInt("style", 0) == 2 && items+1 > 10) {
												Toast.makeText(PinAppsActivity.this, "The Arc is getting too big!", Toast.LENGTH_SHORT).show();
											}
											// The token's own trailing "-->" acts as the
											// separator; commit writes synchronously, so the next
											// toggle reads the updated string.
											pinnedApps += info;
											prefs.edit().putString("pinnedApps", pinnedApps).commit();
										}
									}
								} else {
									// Unchecking removes every occurrence of this row's token from
									// the stored string.
									prefs.edit().putString(
											"pinnedApps",
											pinnedApps.replace(info, ""))
											.commit();
								}
							}
						});

				// Tapping anywhere on the row toggles the checkbox, which runs the listener above.
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cb.setChecked(!cb.isChecked());
					}
				});

				views.add(v);
			}
			return views;
		}

		/**
		 * Builds the special row for recent apps (type 0) or running apps (any other type), using
		 * the recents icon and the token "recent/running,<type>-->".
		 */
		private synchronized View getRecentRunningAppsView(int appType) {
			LayoutInflater inflater = (LayoutInflater) PinAppsActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);

			View v = inflater.inflate(R.layout.app_info, null, true);

			ImageView iv = (ImageView) v.findViewById(R.id.app_icon);
			iv.setImageResource(R.drawable.recents_button);

			final TextView nameTV = (TextView) v.findViewById(R.id.app_name);
			nameTV.setText((appType == 0 ? "Recent " : "Running ") + "Apps");

			final CheckBox cb = (CheckBox) v.findViewById(R.id.app_checkbox);

			final String info = "recent/running," + appType + "-->";
			
			// Running apps are only available in the pro version
			if (!Cache.pro && appType != 0) {
				nameTV.setText("Running Apps (Pro)");
				// The icon fade is applied only from Ice Cream Sandwich on; on older platforms the
				// disabled state alone marks the row.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					iv.setAlpha(0.5f);
				}
				iv.setEnabled(false);
				nameTV.setEnabled(false);
				// This branch attaches no checkbox listener and no row click handler, so the
				// locked row cannot change the stored pins.
				cb.setEnabled(false);
			} else {
				cb.setChecked(prefs.getString("pinnedApps", "").contains(info));
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
						String pinnedApps = prefs.getString(
								"pinnedApps", "");
						// Uses the same count and limits as app rows, so the recent and running
						// entries also count toward the six-entry limit.
						int items = pinnedApps.split("-->").length;
						
						if (checked) {
							if (!pinnedApps.contains(info)) {
								if (!Cache.pro && items >= 6) {
									buttonView.setChecked(false);
									Toast.makeText(PinAppsActivity.this, "App limit reached", Toast.LENGTH_SHORT).show();
								} else {
									
									if (prefs.getInt("style", 0) == 2 && items+1 > 10) {
										Toast.makeText(PinAppsActivity.this, "The Arc is getting too big!", Toast.LENGTH_SHORT).show();
									}
									pinnedApps += info;
									prefs.edit().putString("pinnedApps", pinnedApps).commit();
								}
							}
						} else {
							// replaceAll reads the token as a regular expression, but none of its
							// characters are special there, so every copy is removed just as
							// replace would.
							prefs.edit().putString(
									"pinnedApps",
									pinnedApps.replaceAll(info, ""))
									.commit();
						}						
					}
				});
				
				v.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						cb.setChecked(!cb.isChecked());
					}
				});
			}
			return v;

		}

		@Override
		protected void onPostExecute(List<View> list) {
			// Runs on the main thread: rows are attached in list order, then the loading spinner
			// is hidden.
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			for (View v : list)
				ll.addView(v);
			findViewById(R.id.loadingPb).setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Sent on every destroy, whether or not any pin changed, so a receiver registered for
        // "refreshPinnedApps" can reload the pins.
        Intent bcast = new Intent("refreshPinnedApps");
        LocalBroadcastManager.getInstance(this).sendBroadcast(bcast);
	}
}
