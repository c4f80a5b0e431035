/*
 * Lets the user choose one of four switcher styles by swiping a pager whose pages stay in step
 * with action bar tabs. Each page shows a description and a demo image for its style index.
 * Pressing select stores that index as the "style" preference and moves on to the tutorial or the
 * settings screen. Before API 14 the activity hands off to StyleChooserCompat and finishes.
 */
package mohammad.adib.switchr;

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
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mohammad.adib.switchr.compat.StyleChooserCompat;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;

public class StylePicker extends FragmentActivity {
    private CollectionPagerAdapter adapter;
    private ViewPager pager;
    private SharedPreferences prefs;
    
    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {       
        super.onCreate(savedInstanceState);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	setContentView(R.layout.activity_style_chooser);
        	
	        ActionBar actionBar = getActionBar();
	        
	        adapter = new CollectionPagerAdapter(getSupportFragmentManager());
	        pager = (ViewPager) findViewById(R.id.pager);
	        pager.setAdapter(adapter);
	        // The limit exceeds the four pages, so every page stays created and the page
	        // transformer can act on all of them.
	        pager.setOffscreenPageLimit(10);
	        
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        
	        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
	            
				public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	            }
	            
	            // Tab and page selection update each other. Tab positions are added in the same
	            // order as pager indexes 0 to 3.
	            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	                pager.setCurrentItem(tab.getPosition());
	            }
				
				@Override
				public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	        };
	        
	        actionBar.addTab(actionBar.newTab().setText("流动封面")
	                .setTabListener(tabListener));
	        actionBar.addTab(actionBar.newTab().setText("滑动手势")
	                .setTabListener(tabListener));
	        actionBar.addTab(actionBar.newTab().setText("环形手势")
	                .setTabListener(tabListener));
	        actionBar.addTab(actionBar.newTab().setText("图标网格")
	                .setTabListener(tabListener));
	        
	        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	            @Override
	            public void onPageSelected(int position) {
	                getActionBar().setSelectedNavigationItem(position);
	            }
	        });
	        
	        // Opens on the style index saved last time, 0 if none was saved.
	        pager.setCurrentItem(prefs.getInt("style", 0));
	        
	        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
	            
				// Position is 0 for the centred page and ±1 for its neighbours. At 0.5, the image
				// turns −15° about Y and drops by height/8, since it is 0.5 × height/4 with
				// integer division.
				public void transformPage(View page, float position) {
	            	View v = page.findViewById(R.id.demoIV);
	            	
	                v.setRotationY(-position * 30);
	                v.setTranslationY(Math.abs(position) * (v.getHeight() / 4));
	            }
	        });
	        
	        Button sB = (Button)findViewById(R.id.selectButton);
	        sB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// apply saves the style asynchronously, and close follows immediately.
					prefs.edit().putInt("style", pager.getCurrentItem()).apply();
					close();
				}
			});
        } else {
        	//old non-slidingpager version
        	startActivity(new Intent(this, StyleChooserCompat.class));
        	finish();
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Back always goes to SettingsActivity instead of the previous screen, and this activity
    	// finishes.
    	Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);
		
		finish();
    }
    
    /**
     * Creates a new fragment per position, carrying the index in its arguments. The count of 4
     * matches the four tabs.
     */
    public class CollectionPagerAdapter extends FragmentPagerAdapter {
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
            return "page";
        }
    }
    
    /**
     * Maps an index from 0 to 3 to a description string and demo drawable. Any other index keeps
     * the flow defaults set before the switch.
     */
    public static class DemoObjectFragment extends Fragment {
        public static final String ARG_OBJECT = "object";
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	int descId, imgId;
        	
        	View rootView = inflater.inflate(R.layout.style_chooser_page, container, false); 
        	Bundle args = getArguments();
        	
        	descId = R.string.flowDesc;
        	imgId = R.drawable.style_flow;
        	
        	switch (args.getInt(ARG_OBJECT)) {
        	case 0:
        		descId = R.string.flowDesc;
            	imgId = R.drawable.style_flow;
        		break;
        	case 1:
        		descId = R.string.slideDesc;
            	imgId = R.drawable.style_slide;
        		break;
        	case 2:
        		descId = R.string.arcDesc;
            	imgId = R.drawable.style_arc;
        		break;
        	case 3:
        		descId = R.string.gridDesc;
            	imgId = R.drawable.style_grid;
        		break;
        	}
        	
            
            ((TextView) rootView.findViewById(R.id.Access)).setText(getResources().getString(descId));
            
            ImageView iv = (ImageView)rootView.findViewById(R.id.demoIV);
            iv.setImageResource(imgId);
            
            return rootView;
        }
    }
    
    /**
     * Goes to the tutorial until "tut1_V1" is set, and to settings with tips enabled after that.
     * It then shows the triggers, marks a style as picked and finishes.
     */
    public void close() {
    	if (!prefs.getBoolean("tut1_V1", false)) {
    		Intent i = new Intent(this, TutorialActivity.class);
    		startActivity(i);
    	} else {
    		SettingsActivity.showTipsFlag = true;
    		Intent i = new Intent(this, SettingsActivity.class);
    		startActivity(i);
    	}
    	
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    	Cache.showTriggers(this);
    	
    	prefs.edit().putBoolean("stylePicked", true).apply();
    	
    	finish();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater m = getMenuInflater();
    	m.inflate(R.menu.style_menu, menu);
    	
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every menu item shows more information for the page currently shown.
    	Cache.showMoreInfo(this, pager.getCurrentItem(), true);
    	return true;
    }
}
