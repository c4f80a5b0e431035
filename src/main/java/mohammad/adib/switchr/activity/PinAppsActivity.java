/*
 * Lists each launchable app, plus a "Recent Apps" entry, as checkable rows and keeps the checked
 * ones in the "pinnedApps" preference. onCreate starts a BackgroundWorker that queries launcher
 * activities, sorts them by label and builds one row view per app off the UI thread. Checkbox
 * state and listeners are attached through runOnUiThread, and onPostExecute adds the rows to the
 * layout and hides the progress bar. The pinned set is a single string of keys, each ending in
 * "-->", which every toggle reads back and rewrites.
 */
package mohammad.adib.switchr.activity;

import android.app.Activity;
import android.content.Context;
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

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.util.Cache;

public class PinAppsActivity extends Activity {

	private SharedPreferences prefs;
	private PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_list);
		packageManager = getPackageManager();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The worker reads prefs and packageManager, so both are assigned before it starts.
		new BackgroundWorker().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, whether or not any pin changed, so receivers can reload the
		// pinned set.
		Intent intent = new Intent("refreshPinnedApps");
		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(intent);
	}

	private class BackgroundWorker extends AsyncTask<Void, Void, List<View>> {

		@Override
		protected List<View> doInBackground(Void... arg0) {
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> pkgAppsList = getPackageManager()
					.queryIntentActivities(mainIntent, 0);
			// Case-insensitive ordering by visible label under Locale.US; each comparison loads
			// both labels again.
			Collections.sort(pkgAppsList, new Comparator<ResolveInfo>() {
				public int compare(ResolveInfo a, ResolveInfo b) {
					return a.loadLabel(packageManager)
							.toString()
							.toLowerCase(Locale.US)
							.compareTo(
									b.loadLabel(packageManager)
											.toString()
											.toLowerCase(Locale.US));
				}
			});
			ArrayList<View> rows = new ArrayList<>();
			// Index 0 builds the "Recent Apps" row, which always comes first and never takes the
			// disabled branch.
			rows.add(getRecentRunningAppsView(0));
			for (ResolveInfo info : pkgAppsList) {
				String packageName = info.activityInfo.packageName;
				String appName = info.loadLabel(packageManager).toString();
				// The switcher's own package is left out of the list.
				if (!packageName.equals("mohammad.adib.switchr")) {
					final LayoutInflater inflater = (LayoutInflater) PinAppsActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View row = inflater.inflate(R.layout.app_info, null,
							true);
					ImageView icon = ((ImageView) row
							.findViewById(R.id.app_icon));
					icon.setImageDrawable(info.loadIcon(packageManager));
					TextView name = ((TextView) row.findViewById(R.id.app_name));
					name.setText(appName);
					final CheckBox cb = ((CheckBox) row
							.findViewById(R.id.app_checkbox));
					// Example key: "com.example,com.example.MainActivity-->", so the stored string
					// is keys simply concatenated.
					final String pinKey = info.activityInfo.packageName + ","
							+ info.activityInfo.name + "-->";

					// Views are built on the worker thread, but checkbox state and listeners are
					// set on the UI thread. The checked state is set before the listener is
					// attached, so this first setChecked writes nothing to prefs.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							cb.setChecked(prefs.getString("pinnedApps", "")
									.contains(pinKey));
							cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton arg0, boolean arg1) {
									String pinnedAppString = prefs.getString(
											"pinnedApps", "");
									// Counts stored keys by splitting on the separator; "a-->b-->"
									// gives 2, because trailing empty pieces are dropped.
									int appCount = pinnedAppString.split("-->").length;
									if (arg1) {
										if (!pinnedAppString.contains(pinKey)) {
											// Without pro, a new pin is refused once the count
											// reaches 6. Unchecking the box fires this listener
											// again with false, and that branch removes a key that
											// was never added.
											if (!Cache.pro && appCount >= 6) {
												arg0.setChecked(false);
												Toast.makeText(
														PinAppsActivity.this,
														"App limit reached",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												// Style 2 is the Arc page in the style picker; past
												// 10 pins it warns but still pins.
												if (prefs.getInt("style", 0) == 2) {
													appCount++;
													if (appCount > 10)
														Toast.makeText(
																PinAppsActivity.this, 
																"The Arc is getting too big!",
																Toast.LENGTH_SHORT).show();
												}
												// Appends the key and commits synchronously, so the
												// next toggle reads the updated string.
												pinnedAppString += pinKey;
												prefs.edit()
														.putString(
																"pinnedApps",
																pinnedAppString)
														.commit();
											}
										}

									} else {
										// Unchecking removes every literal occurrence of this key
										// from the stored string.
										prefs.edit()
												.putString(
														"pinnedApps",
														prefs.getString(
																"pinnedApps",
																"").replace(
																pinKey, ""))
												.commit();
									}

								}
							});
						}
					});
					// Tapping anywhere on the row flips the checkbox, which in turn runs the
					// listener above.
					row.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							cb.setChecked(!cb.isChecked());
						}
					});
					rows.add(row);
				}
			}
			return rows;
		}

		/**
		 * Builds the special row: index 0 is "Recent Apps", any other index is "Running Apps",
		 * keyed as "recent/running,<index>-->". Without pro, a nonzero index produces a greyed,
		 * disabled row with no listeners.
		 */
		private synchronized View getRecentRunningAppsView(final int index) {
			final LayoutInflater inflater = (LayoutInflater) PinAppsActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View row = inflater.inflate(R.layout.app_info, null, true);
			ImageView icon = ((ImageView) row.findViewById(R.id.app_icon));
			icon.setImageResource(R.drawable.recents_button);
			TextView name = ((TextView) row.findViewById(R.id.app_name));
			name.setText((index == 0 ? "Recent " : "Running ") + "Apps");
			final CheckBox cb = ((CheckBox) row.findViewById(R.id.app_checkbox));
			final String pinKey = "recent/running," + index + "-->";
			if (!Cache.pro && index != 0) {
				name.setText("Running Apps (Pro)");
				// View.setAlpha(float) is unavailable on older API levels, hence the version
				// check.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) icon.setAlpha(0.5f);
				icon.setEnabled(false);
				name.setEnabled(false);
				cb.setEnabled(false);
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cb.setChecked(prefs.getString(
								"pinnedApps", "").contains(pinKey));
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton arg0, boolean arg1) {
								String pinnedAppString = prefs.getString(
										"pinnedApps", "");
								int appCount = pinnedAppString.split("-->").length;
								if (arg1) {
									if (!pinnedAppString.contains(pinKey)) {
										if (!Cache.pro && appCount >= 6) {
											arg0.setChecked(false);
											Toast.makeText(
													PinAppsActivity.this,
													"App limit reached",
													Toast.LENGTH_SHORT)
													.show();
										} else {
											if (prefs.getInt("style", 0) == 2) {
												appCount++;
												if (appCount > 10)
													Toast.makeText(
															PinAppsActivity.this, 
															"The Arc is getting too big!",
															Toast.LENGTH_SHORT).show();
											}
											pinnedAppString += pinKey;
											prefs.edit()
													.putString(
															"pinnedApps",
															pinnedAppString)
													.commit();
										}
									}

								} else {
									// replaceAll reads the key as a regex, but "/", ",", "-" and
									// ">" carry no special meaning there, so it removes the key
									// like a literal replace.
									prefs.edit()
											.putString(
													"pinnedApps",
													prefs.getString(
															"pinnedApps",
															"")
															.replaceAll(
																	pinKey, ""))
											.commit();
								}

							}
						});
					}
				});

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cb.setChecked(!cb.isChecked());
					}
				});
			}
			return row;
		}

		@Override
		protected void onPostExecute(List<View> result) {
			// Runs on the UI thread and adds rows in list order, recents row first.
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			for (View row : result)
				ll.addView(row);
			findViewById(R.id.loadingPb)
					.setVisibility(View.GONE);
		}
	}
}
