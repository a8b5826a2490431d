/*
 * Shows three frame-layout pages (two, three and four frames) in a ViewPager linked to a
 * TabLayout, under a toolbar with an up arrow. setupViewPager fixes the page order, and both
 * listeners rely on it by position. Selecting a tab moves the pager and swaps icons through the
 * adapter, while selecting a page sets all three tab icons from fixed drawables. The tab listener
 * is registered before the start-up page jump and the page listener after it.
 */
package com.raltatec.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltatec.adapter.TabsPagerAdapter;
import com.raltatec.fragments.FourFrameFragment;
import com.raltatec.fragments.ThreeFrameFragment;
import com.raltatec.fragments.TwoFrameFragment;
import com.visualsoftware.videocollagemaker.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class SelectFrameActivity extends AppCompatActivity {

    TabLayout tabForSelectFrame;
    ViewPager vpForSelectFrame;
    private TabsPagerAdapter adapter;
    Toolbar toolbarFromSelectFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_frame);

        loadAd();
        bindView();
        addListener();
    }

    private void bindView() {
        toolbarFromSelectFrame = (Toolbar) findViewById(R.id.toolbarFromSelectFrame);
        vpForSelectFrame = (ViewPager) findViewById(R.id.vpForSelectFrame);
        tabForSelectFrame = (TabLayout) findViewById(R.id.tabForSelectFrame);
    }

    private void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void addListener() {
        setSupportActionBar(toolbarFromSelectFrame);
        setTitle(R.string.select_frame);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.press));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupViewPager(vpForSelectFrame);
        // Links tabs and pages, so a page change also changes the tab selection.
        tabForSelectFrame.setupWithViewPager(vpForSelectFrame);

        tabForSelectFrame.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //to show fragment on tab click
                vpForSelectFrame.setCurrentItem(tab.getPosition());
                // Icons here come from the adapter, but onPageSelected uses fixed drawables, so a
                // change to one set must be made in the other as well.
                tab.setIcon(adapter.getPageIconSelected(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(adapter.getPageIconUnselected(tab.getPosition()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        //to set default selected frame on start up
        vpForSelectFrame.setCurrentItem(1);
        // Going to page 1 and back to 0 changes the tab selection twice, so the tab listener sets
        // icons for tabs 0 and 1. With three pages the pager does reach 1, so this check holds.
        if (vpForSelectFrame.getCurrentItem() == 1) {
            vpForSelectFrame.setCurrentItem(0);
        }

        // Registered after the start-up jump, so those two page changes never reach this listener.
        vpForSelectFrame.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int currentPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                // Colours the selected page's tab icon and resets the other two; a position
                // outside 0 to 2 changes nothing.
                switch (currentPosition) {
                    case 0:
                        tabForSelectFrame.getTabAt(0).setIcon(R.drawable.tab_icon2_color);
                        tabForSelectFrame.getTabAt(1).setIcon(R.drawable.tab_icon3);
                        tabForSelectFrame.getTabAt(2).setIcon(R.drawable.tab_icon4);
                        break;
                    case 1:
                        tabForSelectFrame.getTabAt(0).setIcon(R.drawable.tab_icon2);
                        tabForSelectFrame.getTabAt(1).setIcon(R.drawable.tab_icon3_color);
                        tabForSelectFrame.getTabAt(2).setIcon(R.drawable.tab_icon4);
                        break;
                    case 2:
                        tabForSelectFrame.getTabAt(0).setIcon(R.drawable.tab_icon2);
                        tabForSelectFrame.getTabAt(1).setIcon(R.drawable.tab_icon3);
                        tabForSelectFrame.getTabAt(2).setIcon(R.drawable.tab_icon4_color);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        // Pages go in as two, three, four, so positions 0, 1 and 2 line up with the icon cases in
        // onPageSelected. Each title begins with a tab character.
        adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TwoFrameFragment(), "\tTwo");
        adapter.addFragment(new ThreeFrameFragment(), "\tThree");
        adapter.addFragment(new FourFrameFragment(), "\tFour");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // The up arrow acts as back.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
