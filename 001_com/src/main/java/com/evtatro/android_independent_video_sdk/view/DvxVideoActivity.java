/*
 * A full-screen activity built in code, with no layout resource, that pages between a video
 * fragment at index 0 and a web view fragment at index 1 inside a CustomViewPager. onCreate builds
 * the view tree first and the fragments and adapter second. showVideoPage and showWebPage switch
 * between the two pages. The back key is swallowed on the video page, and finish always tells the
 * listeners that the screen is closing.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtatro.android_independent_video_sdk.custom_view.CustomViewPager;
import com.evtatro.android_independent_video_sdk.listener.ListenerDispatcher;
import com.evtatro.android_independent_video_sdk.util.LogHelper;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DvxVideoActivity extends FragmentActivity {

    /**
     * Position in this list is the page index: 0 is the video page and 1 is the web page.
     */
    private List<Fragment> fragments;
    private IndepententVideoFragment videoFragment;
    private IndepententWebViewFragment webViewFragment;
    private CustomViewPager viewPager;


    /**
     * Reads the outer fragments list, so the pages and their order come from initFragments.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {

            return fragments.size();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: createContentView assigns viewPager, and initFragments dereferences it.
        setContentView(createContentView());
        initFragments();
    }


    public void showVideoPage() {
        // Guards on the pager's attached child views rather than the adapter count; with too few
        // children it only logs.
        if (viewPager.getChildCount() > 0) {
            viewPager.setCurrentItem(0);
        } else {
            Logger.log("showVideoView:error");
        }
    }

    public void showWebPage() {
        if (viewPager.getChildCount() > 1) {
            viewPager.setCurrentItem(1);
        } else {
            Logger.log("showVideoView:error");
        }
    }

    private void initFragments() {
        videoFragment = new IndepententVideoFragment();
        webViewFragment = new IndepententWebViewFragment();

        fragments = new ArrayList<Fragment>();
        fragments.add(videoFragment);
        fragments.add(webViewFragment);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    private View createContentView() {
        // Transparent root that fills the window (-1 is MATCH_PARENT).
        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(Color.parseColor("#00000000"));
        container.setId(Integer.parseInt("111011"));
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));


        viewPager = new CustomViewPager(this);

        // FragmentPagerAdapter builds fragment tags from the container's id, so the pager needs
        // one.
        viewPager.setId(Integer.parseInt("111012"));


        container.addView(viewPager, new FrameLayout.LayoutParams(-1, -1));


        return container;
    }


    /**
     * Every path that finishes this activity notifies the listeners of the close first.
     */
    @Override
    public void finish() {
        ListenerDispatcher.getInstance().notifyClose();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogHelper.e("onKeyDown" + videoFragment.isVisible() + ":" + webViewFragment.isVisible());
        boolean consume = false;


        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back is swallowed while the video page is shown
            if (viewPager.getCurrentItem() == 0) {
                consume = true;
            } else {
                // Lets the web fragment react first, then falls through to the activity's default
                // back handling.
                webViewFragment.handleBack();
                consume = super.onKeyDown(keyCode, event);
            }

        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

}
