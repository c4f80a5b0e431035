/*
 * Runs a four-page intro in a CoverFlowViewPager. Each page fragment inflates a layout chosen by
 * its position, and a page transformer tilts and shifts the pages as they scroll. An underline
 * indicator follows the pager, and its page-change listener hides button2 and turns awesomeButton
 * into "Continue" on the last page, or "Previous" elsewhere. The click handler reads button2's
 * visibility to tell which case applies: it either records runV2, opens StylePickActivity unless a
 * style was already picked, and finishes, or it steps back one page. The next handler steps
 * forward.
 */
package mohammad.adib.switchr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.misc.UnderlinePageIndicator;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.views.CoverFlowViewPager;

@SuppressLint("InlinedApi")
public class IntroActivity extends FragmentActivity {

    private CoverFlowViewPager pager;

    private SectionsPagerAdapter adapter;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Phones are locked to portrait; only devices Cache marks as tablets may rotate.
        if (!Cache.isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.intro_layout);

        pager = (CoverFlowViewPager) findViewById(R.id.pager);

        adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // A limit of 10 is above the 4 pages, so every page stays created and the transformer can
        // reach each page's pageView.
        pager.setOffscreenPageLimit(10);

        pager.setAdapter(adapter);

        // Any touch sets the duration factor to 2, so swipes settle faster than the button moves,
        // which set 5; returning false lets the pager still handle the touch.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pager.setScrollDurationFactor(2);
                return false;
            }
        });

        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                try {
                    View view = page.findViewById(R.id.pageView);

                    // Position runs about -1 to 1 across a page, e.g. a page half off to the right
                    // (0.5) turns -15 degrees about Y.
                    float rotation = (position * -30.0f);

                    view.setRotationY(rotation);

                    // Only pages to the right (position > 0) shift; the parity of the tag picks
                    // the direction, e.g. tag "2" at 0.5 gives -0.5, then -height/6 below, while
                    // tag "1" goes down. A missing view or tag throws inside the try, and the page
                    // is left untransformed.
                    float translation = Math.abs((position > 0 ? 1 : 0) * position) * (Integer.parseInt((String) view.getTag()) % 2 == 0 ? -1 : 1);

                    view.setTranslationY(translation * view.getHeight() / 3.0f);
                } catch (Exception e) {
                }
            }
        });

        final UnderlinePageIndicator titles = (UnderlinePageIndicator) findViewById(R.id.titles);
        titles.setViewPager(pager);
        titles.setFades(false);
        titles.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last index is 3, because getCount returns 4.
                if (position == adapter.getCount() - 1) {
                    findViewById(R.id.button2).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.awesomeButton)).setText("Continue");
                } else {
                    findViewById(R.id.button2).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.awesomeButton)).setText("Previous");
                }
                // awesomeButton is disabled on the first page, where there is no previous page.
                findViewById(R.id.awesomeButton).setEnabled(position > 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    public static class PageFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = null;
            try {
                // Sections 2 and 3 inflate the same page_2 layout and differ only by the tag set
                // below, which changes their shift direction.
                int num = getArguments().getInt(ARG_SECTION_NUMBER);
                switch (num) {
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
                        rootView = inflater.inflate(R.layout.page_2, container, false);
                        break;
                }
                try {
                    // Stores the section number as a string; the page transformer parses it for
                    // parity.
                    rootView.findViewById(R.id.pageView).setTag("" + num);
                } catch (Exception ignored) {
                }
                return rootView;
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().finish();
                return inflater.inflate(R.layout.page_1, container, false);
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new PageFragment();
            Bundle args = new Bundle();
            // The pager position becomes the section number that onCreateView switches on.
            args.putInt(PageFragment.ARG_SECTION_NUMBER, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }
    }

    public void click(View v) {
        // button2 is GONE only on the last page, as set by onPageSelected.
        if (findViewById(R.id.button2).getVisibility() == View.GONE) {
            // runV2 is committed before leaving, whether or not the style picker opens.
            prefs.edit().putBoolean("runV2", true).commit();
            if (!prefs.getBoolean("stylePicked", false)) {
                startActivity(new Intent(this, StylePickActivity.class));
            }
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            // A factor of 5 makes button-driven moves slower than swipes.
            pager.setScrollDurationFactor(5);
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }

    public void next(View v) {
        pager.setScrollDurationFactor(5);
        // ViewPager clamps the index, so calling this on the last page leaves it there.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }
}
