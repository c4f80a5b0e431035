/*
 * Runs a five-page swipeable intro: onCreate builds a CoverFlowViewPager fed by
 * SectionsPagerAdapter, whose PageFragments inflate one layout per page index and tag its pageView
 * with that index so the page transformer can tilt pages and shift alternate ones up or down. An
 * UnderlinePageIndicator follows the pager and, on each page change, swaps the bottom buttons and
 * recolours itself. next() steps forward slowly, and click() marks the intro as done, opens
 * StylePicker if no style was picked yet, and closes. Below ICE_CREAM_SANDWICH only a static
 * splash layout is set, so pager and adapter stay null.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mohammad.adib.switchr.misc.UnderlinePageIndicator;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.views.CoverFlowViewPager;

@SuppressLint("InlinedApi")
public class IntroActivity extends FragmentActivity {

	
	private SectionsPagerAdapter adapter;
	private CoverFlowViewPager pager;
	private SharedPreferences prefs;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
				
		// Cache.isTablet is filled in by MainActivity before it starts this activity.
		if(!Cache.isTablet)  //Phones are locked to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  //The cover flow intro is only shown on API 14 and above
			
			setContentView(R.layout.intro_layout);
			
			pager = (CoverFlowViewPager) findViewById(R.id.pager);
			adapter = new SectionsPagerAdapter(getSupportFragmentManager());
			
			// A limit of 10 is above the 5 pages, so every page stays attached rather than being
			// destroyed and recreated while swiping.
			pager.setOffscreenPageLimit(10);
			pager.setAdapter(adapter);
			
			pager.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch resets the scroll speed factor to 2, undoing the slower factor 5
					// set by next(); returning false lets the pager still handle the touch.
					pager.setScrollDurationFactor(2); 
					return false;
				}
			});
			
			pager.setPageTransformer(false, new ViewPager.PageTransformer() {

				public void transformPage(View page, float position) {
					try{
						View pageView = page.findViewById(R.id.pageView);
						// Position 0 is the centred page with no tilt; the page one step right
						// (position 1) turns -30 degrees and the one on the left (position -1)
						// turns +30.
						pageView.setRotationY( ((0 - position)) * 30f);
						// The tag is the page index as a string, set in PageFragment: even pages
						// get -1 and move up, odd pages get 1 and move down.
						float multiplier = Integer.parseInt((String) pageView.getTag())%2==0? -1: 1;
						// Only pages right of centre shift, for example page 2 at position 0.5
						// with height 300 moves up 0.5*300/3 = 50px; pages at or left of centre
						// get 0.
						pageView.setTranslationY(Math.abs((position>0?1:0) * position) * multiplier * pageView.getHeight() / 3f);
					}
					catch(Exception e){}
				}
				
			});
			
			
			final UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator) findViewById(R.id.titles);
			titleIndicator.setViewPager(pager);
			titleIndicator.setFades(false);
			titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				public void onPageScrollStateChanged(int state) {}
				public void onPageScrolled(int page, float pos, int scroll) {}
				public void onPageSelected(int page) {
					// Index 4 is the last page, where button2 is hidden and the main button gets
					// its final label.
					if(page == adapter.getCount()-1) {
						findViewById(R.id.button2).setVisibility(View.GONE);
						((Button) findViewById(R.id.awesomeButton)).setText("继续");
					}
					else {
						findViewById(R.id.button2).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.awesomeButton)).setText("跳过");
					}
					
					titleIndicator.setSelectedColor(SettingsActivity.getTabColor(page));
					// The main button stays disabled until the user reaches page 3 or later.
					findViewById(R.id.awesomeButton).setEnabled(page >= 3);
					
				}
			
			});
			
			
			// The flag is only saved when Continue is tapped, so dismissing the dialog another way
			// shows it again on the next launch.
			if(Cache.currentHomePackage.equals("com.miui.home") && !prefs.getBoolean("miuiWarningShown", false)) //MIUI Check
				new AlertDialog.Builder(this)
				.setTitle("MIUI Compatibility")
				.setMessage("To use Switchr on MIUI, you must go to the app info and enable the 'Show popup window' setting.")
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
				         intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				         Uri uri = Uri.fromParts("package", "mohammad.adib.switchr", null);
				         intent.setData(uri);
				         startActivity(intent);
				         prefs.edit().putBoolean("miuiWarningShown", true).commit();
					}
				}).show();
			
		}
		
		else 
			setContentView(R.layout.compat_splash);
		
		
	}
	
public  void click(View v) {
		
		// MainActivity reads runV2 as a sign that the first run is over.
		prefs.edit().putBoolean("runV2", true).commit();
		if(!prefs.getBoolean("stylePicked", false))
			startActivity(new Intent(this, StylePicker.class));
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}


	public void next(View v) {
		// Factor 5 slows this animated step; a touch sets it back to 2.
		pager.setScrollDurationFactor(5);
		pager.setCurrentItem(pager.getCurrentItem()+1, true);
	}



	
	
	
	public static class PageFragment extends Fragment {
		
		public static final String ARG_SECTION_NUMBER = "section_number";
		
		public PageFragment() {}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {	
			
			int sectionNum = 0;
			try{
				
				// If the arguments are missing, the exception lands in the catch below, which
				// finishes the activity and returns page_1.
				sectionNum = getArguments().getInt(ARG_SECTION_NUMBER);	
				View rootView = null;
				
				// An index outside 0 to 4 leaves rootView null; setTag then throws, the exception
				// is swallowed, and null is returned.
				switch(sectionNum) {
					case 0: 
						rootView = inflater.inflate(R.layout.splash, container, false);			
						break;
					case 1:
						rootView = inflater.inflate(R.layout.page_1, container, false);
						break;
					case 2:
						rootView = inflater.inflate(R.layout.page_2, container, false);
						break;
					case 3:
						rootView = inflater.inflate(R.layout.page_3, container, false);
						break;
					case 4:
						rootView = inflater.inflate(R.layout.page_4, container, false);
						break;
						
				}
				
				// The transformer parses this tag with Integer.parseInt to pick the vertical
				// direction.
				try{rootView.findViewById(R.id.pageView).setTag(sectionNum+"");} catch(Exception e) {} //Setting the tag to the page number. This is required for the 3D carousel effect
				
				return rootView;
			}
			
			catch(Exception e) {
				e.printStackTrace();
				getActivity().finish(); //Finish the activity upon exception
				return inflater.inflate(R.layout.page_1, container, false);
			}
		}
	}

	
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the
	 * sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public void destroyItem(View container, int position, Object object) {

			View view = (View)object;
			((ViewPager) container).removeView(view);

		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PageFragment with the page number as its lone argument.
			Fragment fragment = new PageFragment();
			Bundle args = new Bundle();
			args.putInt(PageFragment.ARG_SECTION_NUMBER, position);
			fragment.setArguments(args);
			return fragment;
		}

		//Total number of pages
		@Override
		public int getCount() {
			// Five pages, indices 0 to 4, which match the PageFragment switch cases and the
			// last-page check in onPageSelected.
			return 5;
		}

	}
}
