package mohammad.adib.switchr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import mohammad.adib.switchr.util.Cache;

/**
 * This class is important for several reasons. Firstly, it will launch the app sections, but secondly, we need to migrate string preferences that require
 * to be transfered for older versions. 
 */
public class MainActivity extends Activity {

	public final static String RUN_OLD = "runV1",  //Updated apps will migrate preferences from V1 to V2
			RUN = "runV2";

	/**
	 * Broadcast that asks the open switcher windows to refresh.
	 */
	public final static String REFRESH_WINDOW = "mohammad.adib.switchr.REFRESH_WINDOW";

	/**
	 * When true, onCreate only redisplays the triggers and skips migration and first-run setup. It
	 * is reset to false at the end of every onCreate.
	 */
	public static boolean ghostLaunch = false; //Set to true so when the app is resumed from memory, it will only use an internal brief check rather than the whole load

	
	/**
	 * Tutorial preference keys.
	 */
	public final static String 
		TUT1 = "tut1_V1",
		TUT2 = "tut2_V1";

	
	
	
	
	/**
	 * Set once when the class loads, not on each onCreate.
	 */
	public static long startTime = System.currentTimeMillis(); //Defines the time at which the app was first opened



	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();


		Cache.pro = prefs.getBoolean("pro", false); 

		//Required bits of info
		final WindowManager mWindowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
		Cache.width = mWindowManager.getDefaultDisplay().getWidth(); //Fetch the width of the screen depending on its configuration
		Cache.height = mWindowManager.getDefaultDisplay().getHeight();  //Fetch the height of the screen depending on its configuration

		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		//Acquiring launcher information
		final ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
		// IntroActivity's MIUI check reads this, so it must be set before the intro starts.
		Cache.currentHomePackage = resolveInfo.activityInfo.packageName.trim();
		Cache.currentHomeClass = resolveInfo.activityInfo.name.trim();
		

		Cache.statusBarHeight = Cache.getStatusBarHeight(this);

		Cache.density = getResources().getDisplayMetrics().density;

		Cache.isTablet = isTablet();
		Cache.isRooted = Cache.isRooted();

		//This will be run if the app was already running
		if(ghostLaunch == true) {
			if(prefs.getBoolean(RUN, false) || prefs.getBoolean(RUN_OLD, false))
				Cache.showTriggers(this);
		}

		else { //This will be run on app initialization
			
			// An existing install (runV1 or runV2 set) that has no key for the current version
			// name gets the update alert.
			if(!prefs.getBoolean(getResources().getString(R.string.versionName), false) && (prefs.getBoolean(MainActivity.RUN_OLD, false) || prefs.getBoolean(MainActivity.RUN, false))) //i.e. an updated began
				Cache.updateAlert = true;
			
			editor.putBoolean(getResources().getString(R.string.versionName), true).commit(); //Marks the current version as launched

			if(prefs.getBoolean(RUN_OLD, false)) { //Went past the v1 point..

				final long startTime = System.currentTimeMillis();

				System.out.println("Begin data tranfer");

				System.out.println("Swipe Detector --> Trigger");


				float start = prefs.getFloat("start", 0f);
				// The old format stored a length, the new one stores an end position. For example,
				// start 0.2 with height 0.5 gives an end of 0.7.
				float height = start + prefs.getFloat("height", 0.5f);
				// Only pro users keep their chosen side. Everyone else migrates to trigger0.
				int side = Cache.pro ? Integer.parseInt(prefs.getString("side", "0")) : 0;
				System.out.println("OLD: Side = " + side + ", Start = " + prefs.getFloat("start", 0f) + ", Height = " + prefs.getFloat("height", 0.5f));
				System.out.println("NEW: Start = " + start + ", Height = " + height + ", Cache.height = " + Cache.height);

				int sensitivity = pxFromDp(prefs.getInt("sensitivity", 20));
				System.out.println("Sensitivity = " + prefs.getInt("sensitivity", 20) + "dp");

				if(side == 2)  { //Full height trigger
					start = 0f;
					height = 1f;
				}

				// The format is start,end,sensitivityPx,start,end. For example, start 0, end 0.5
				// and 20 dp at density 2 give "0.0,0.5,40,0.0,0.5".
				String merge = "" + start + ',' + height + ',' + sensitivity + ',' + start + ',' +height;
				System.out.println("Merged Trigger: " + merge);

				editor.putString("trigger" + side, merge);

				if(!prefs.getString("appType", "0").equals("2"))
					editor.putString("pinnedApps", "recent/running," + prefs.getString("appType", "0") + "-->");

				System.out.println("Merged App Type. " + prefs.getString("appType", "0") + " --> pinned. pinnedApps = " + prefs.getString("pinnedApps", ""));

				if(Cache.pro && (prefs.getBoolean("killGesture", true) || prefs.getBoolean("killAllGesture", true)))
					editor.putBoolean("runningIndicators", true);

				if(Cache.pro) {
					int limit = 5;
					if(Cache.pro)
						limit = Integer.parseInt(prefs.getString("maxTasks", "5"));

					if(prefs.getInt("style", 0) == 2) {
						// arcPos 0 gives one arc, anything else gives two. For example, 2 × 6 + 1
						// = 13.
						limit = Integer.parseInt(prefs.getString("arcPos", "0")) == 0? 1: 2;
						limit *= prefs.getInt("maxTasksArc", 6);
						limit += 1;
					}
					
					// Any limit above 10 means unlimited, so the 13 above becomes
					// Integer.MAX_VALUE.
					limit = limit > 10? Integer.MAX_VALUE: limit;

					editor.putInt("recent/running,0", limit);
					editor.putInt("recent/running,1", limit);

					System.out.println("Merged App Limit. (" + limit + ")");
				}

				// All migration edits are committed together here. Removing runV1 makes the
				// migration run only once.
				editor.remove("start").remove("height").remove("side").remove("sensitivity").remove("appType").remove(RUN_OLD).commit();
				System.out.println("Merge completed in " + (System.currentTimeMillis() - startTime) + "ms");
			}

			
			if(!prefs.getBoolean(RUN, false) && !prefs.getBoolean("stylePicked", false)) { //First run ever
				
				editor.putString("pinnedApps", "recent/running,0-->").commit();
				// The trigger start as a fraction of the screen, below the status bar. For
				// example, 48 / 1920 = 0.025.
				double trigStartU = (double) Cache.statusBarHeight/Cache.height;
				editor.putString("trigger0", "0.0,0.5," + pxFromDp(20) + "," + trigStartU + ",0.5").commit();
				
				editor.putBoolean("fast", isDeviceFastEnough()).putBoolean("cacheIcons", isDeviceFastEnough())
						.putInt("cores", getCores()).putInt("ram", (int) getRAM()).commit();
				
				if(Cache.isTablet == true)
					editor.putInt("scrollSpeed", 200).commit();

				// After boot, the intro is skipped but runV2 is still set below.
				if(BootReceiver.boot_up == false) {
					Intent i = new Intent(this, IntroActivity.class);
					startActivity(i);
				}

				editor.putBoolean(RUN, true).commit();
			}

			else {
				Cache.showTriggers(this);
				if(BootReceiver.boot_up == false) {
					Cache.launchSettings(this);
				}
				}
			// Cleared so that the next launch by the user behaves normally.
			BootReceiver.boot_up = false;

		}
		
		ghostLaunch = false;
		
		// This activity never shows a UI. It only routes and then closes.
		finish();

	}

	
	private boolean isDeviceFastEnough() {
	// Both checks fail on read errors, because getCores returns 0 and getRAM returns -1.
	if(getCores() > 1 || getRAM() > 750)
		return true;
	
	return false;
}
	
	private int pxFromDp(float dp) {
		return (int) (dp*Cache.density);
	}
	
	private int getCores() {
		 class CpuFilter implements FileFilter {
		        public boolean accept(File pathname) {
		            if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
		                return true;
		            }
		            return false;
		        }      
		    }

		    try {
		        File dir = new File("/sys/devices/system/cpu/");
		        File[] files = dir.listFiles(new CpuFilter());
		        // Counts only cpu0, cpu1 and so on. Other entries in the directory don't match the
		        // pattern.
		        return files.length;
		    } catch(Exception e) {
		    	e.printStackTrace();
		    	return 0;
		    }
    }
	
	public boolean isTablet() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	private long getRAM() {
		String load = null;
        long totRam;
        String path = "/proc/meminfo";
        try {    
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr, 8192);
            // The first line of /proc/meminfo holds the total in kB. For example, 2048000 kB
            // becomes 2000 MB.
            load = br.readLine().split("\\s+")[1];
            totRam = Integer.valueOf(load) / 1024;
            br.close();
            return totRam;
        }catch (IOException e) {         
            return -1;
        }
	}
}
