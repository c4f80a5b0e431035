/*
 * Lets the user choose one of four switcher styles by swiping a ViewPager of demo pages kept in
 * step with action bar tabs. The pager index is what gets stored as the "style" preference: 0
 * Flow, 1 Slide, 2 Arc, 3 Grid. The select button saves the current page and calls close(), which
 * starts the tutorial or sets the tips flag, shows triggers and records that a style was picked.
 * If the overlay permission is missing, PermissionActivity is started on top.
 */
package mohammad.adib.switchr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.SettingsActivity;
import mohammad.adib.switchr.app.SwitchrApp;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.windows.Slidebar;
import mohammad.adib.switchr.windows.SwitchrArc;
import mohammad.adib.switchr.windows.SwitchrFlow;
import mohammad.adib.switchr.SwitchrGrid;
import mohammad.adib.switchr.windows.SwitchrSlide;

import wei.mark.standout.StandOutWindow;

public class StylePickActivity extends FragmentActivity{

	private SharedPreferences prefs;

	private CollectionPagerAdapter adapter;

	private ViewPager pager;

	private boolean closed;

	@SuppressLint("InlinedApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure enabling the up button is only printed.
		try{ getActionBar().setDisplayHomeAsUpEnabled(true); }
		catch(Exception e){ e.printStackTrace();	}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_style_chooser);
		ActionBar a = getActionBar();
		adapter = new CollectionPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// A limit of 10 over 4 pages keeps every page alive, so the transformer always finds its
		// demo image.
		pager.setOffscreenPageLimit(10);

		try{
			a.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		catch(Exception e){ e.printStackTrace(); }
		final ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
				pager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}
		};
		// Tab order must match the pager indices and the cases in DemoObjectFragment.
		a.addTab(a.newTab().setText("Flow").setTabListener(tabListener));
		a.addTab(a.newTab().setText("Slide").setTabListener(tabListener));
		a.addTab(a.newTab().setText("Arc").setTabListener(tabListener));
		a.addTab(a.newTab().setText("Grid").setTabListener(tabListener));

		// Pager-to-tab sync; the tab listener above handles tab-to-pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
			}
		});

		// Opens on the saved style, or on Arc (2) when none is saved.
		pager.setCurrentItem(prefs.getInt("style", 2));
		
		pager.setPageTransformer(false, new ViewPager.PageTransformer() {
			public void transformPage(View view, float position) {
				View demoView  = view.findViewById(R.id.demoIV);
				// Example: at position 0.5 the image rotates -15 degrees and drops by half of a
				// quarter of its height, which is integer-divided.
				demoView.setRotationY(-30 * position);
				demoView.setTranslationY((demoView.getHeight() / 4) * Math.abs(position));
			}
		});

		((Button) findViewById(R.id.selectButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sets closed through close(), so onDestroy after finish() does not run close() a
				// second time.
				prefs.edit().putInt("style",pager.getCurrentItem()).apply();
				close();
				finish();
			}
		});
		if(!Cache.isPermissionGiven() || !SwitchrApp.canDrawOverlays()){
			startActivity(
					new Intent(this,PermissionActivity.class));
		}

	}

	/**
	 * Closes every floating window of each style and then runs close(), so any exit marks the
	 * style as picked. A rotation is no exit, and the select button has closed already.
	 */
	public void onDestroy(){
		super.onDestroy();
		StandOutWindow.closeAll(this, SwitchrFlow.class);
		StandOutWindow.closeAll(this, SwitchrSlide.class);
		StandOutWindow.closeAll(this, SwitchrArc.class);
		StandOutWindow.closeAll(this, SwitchrGrid.class);
		StandOutWindow.closeAll(this, Slidebar.class);
		if(!closed && !isChangingConfigurations())
			close();
	}

	public void close(){
		closed = true;
		// The tutorial is shown until "tut1_V1" is set; after that, only the settings tips flag is
		// raised.
		if(!prefs.getBoolean("tut1_V1", false)){
			startActivity(new Intent(StylePickActivity.this, TutorialActivity.class));
		}else SettingsActivity.showTipsFlag = true;
		Cache.showTriggers(this);
		prefs.edit().putBoolean("stylePicked", true).apply();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.style_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Up navigates to the parent; any other item shows details for the style on the current
		// page.
		if(item.getItemId()==android.R.id.home)
			NavUtils.navigateUpFromSameTask(StylePickActivity.this);
		else
			Cache.showMoreInfo(StylePickActivity.this, 
					pager.getCurrentItem(), true);
		return true;
	}

	public static class DemoObjectFragment extends Fragment {
		public static final String ARG_OBJECT = "object";

		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.style_chooser_page, container, false);
			int description;
			int image;
			// The default case covers index 0, Flow, and any unexpected value.
			switch(getArguments().getInt(ARG_OBJECT)){
			case 1:
				description = R.string.slideDesc;
				image = R.drawable.style_slide;
				break;
			case 2:
				description = R.string.arcDesc;
				image = R.drawable.style_arc;
				break;
			case 3:
				description = R.string.gridDesc;
				image = R.drawable.style_grid;
				break;
			default:
				description = R.string.flowDesc;
				image = R.drawable.style_flow;
			}
			TextView tv = ((TextView) rootView.findViewById(R.id.Access));
			tv.setText(getResources().getString(description));
			((ImageView) rootView.findViewById(R.id.demoIV)).setImageResource(image);
			return rootView;
		}
	}

	/**
	 * Creates a fresh DemoObjectFragment for each of the four indices, passing the index as its
	 * argument.
	 */
	public class CollectionPagerAdapter extends FragmentPagerAdapter{

		public CollectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new DemoObjectFragment();
			Bundle args = new Bundle();
			args.putInt(DemoObjectFragment.ARG_OBJECT, i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every page gets the same title; the action bar tabs carry the visible labels.
			return "page";
		}
	}
}
