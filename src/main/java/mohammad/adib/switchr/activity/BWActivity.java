/*
 * Lists every launcher app, sorted by label, each with a checkbox that adds or removes that app
 * from a list stored as one string in default preferences under the key held in bwlist. The static
 * bwlist also sets the title, so a different key has to be assigned before the activity starts;
 * otherwise "blacklist" is used. Rows are inflated and wired in an AsyncTask's doInBackground,
 * then attached in onPostExecute, after which the loading spinner is hidden.
 */
package mohammad.adib.switchr.activity;

import android.app.Activity;
import android.content.Context;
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

import mohammad.adib.switchr.R;

/**
 * An activity to make an app list
 * Used to create a white or black list of apps
 */
public class BWActivity extends Activity {

    /**
     * Static, so one value is shared by every instance; it is both the preference key and the
     * title source.
     */
    public static String bwlist = "blacklist";

    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_list);

        packageManager = getPackageManager();

        // Capitalises the first letter of the key, e.g. "blacklist" becomes "Blacklist apps".
        setTitle(bwlist.substring(0, 1).toUpperCase() + bwlist.substring(1) + " apps");

        new BackgroundWorker().execute();
    }

    private class BackgroundWorker extends AsyncTask<Void, Void, List<View>> {

        @Override
        protected List<View> doInBackground(Void... params) {

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BWActivity.this);

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Yields one entry per launcher activity, so an app with two launcher entries gets two
            // rows, each keyed by the same package but possibly a different label.
            final List<ResolveInfo> rInfo = getPackageManager().queryIntentActivities(intent, 0);

            // Labels are lower-cased with Locale.US so the order does not depend on the device
            // locale; each comparison loads both labels again.
            Collections.sort(rInfo, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo o1, ResolveInfo o2) {
                    return o1.loadLabel(packageManager).toString().toLowerCase(Locale.US).
                            compareTo(o2.loadLabel(packageManager).toString().toLowerCase(Locale.US));
                }
            });

            List<View> list = new ArrayList<>();

            for (ResolveInfo ri : rInfo) {
                final String pkgName = ri.activityInfo.packageName;
                final String appName = ri.loadLabel(packageManager).toString();

                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View v = inflater.inflate(R.layout.app_info, null, true);

                ((ImageView) v.findViewById(R.id.app_icon)).setImageDrawable(ri.loadIcon(packageManager));
                ((TextView) v.findViewById(R.id.app_name)).setText(appName);

                // The initial state is set before the listener is attached, so restoring a saved
                // check does not write to preferences.
                final CheckBox cb = (CheckBox) v.findViewById(R.id.app_checkbox);
                // The list is one string of "|"-separated "package:label" entries, e.g.
                // "|com.a:Foo|com.b:Bar"; a row is checked when its whole entry is in it.
                cb.setChecked((prefs.getString(bwlist, "") + "|").contains("|" + pkgName + ":" + appName + "|"));
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Appends "|package:label", e.g. "" becomes "|com.a:Foo" and then
                            // "|com.a:Foo|com.b:Bar".
                            prefs.edit().putString(bwlist, prefs.getString(bwlist, "") + "|" + pkgName + ":" + appName).commit();
                        } else {
                            // The whole entry goes with one separator, and "||" is collapsed:
                            // "|a:A|b:B" minus "a:A" becomes "|b:B|".
                            prefs.edit().putString(bwlist, (prefs.getString(bwlist, "") + "|").replace("|" + pkgName + ":" + appName + "|", "|").replace("||", "|")).commit();
                        }
                    }
                });

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling the box from the row fires the checkbox listener, so row taps
                        // and box taps update preferences the same way.
                        cb.setChecked(!cb.isChecked());
                    }
                });

                list.add(v);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<View> result) {
            // Runs on the UI thread, so the rows built in the background are only added to the
            // layout here.
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
            for (View v : result) {
                ll.addView(v);
            }
            findViewById(R.id.loadingPb).setVisibility(View.GONE);
        }

    }

}
