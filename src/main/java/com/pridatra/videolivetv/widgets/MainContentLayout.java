/*
 * Home screen content: a tab strip over a pager of four pages, namely hot, all live, all
 * categories and followed. It also handles D-pad focus at the border: an UP press from a pager
 * item in the top row goes to the tab that last had focus. The default focus search is not used
 * for that press. The tab strip's screen position is captured once after the first layout and
 * compared on each key with the focused item's position.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.fragments.ChannelGridFragment;
import com.pridatra.videolivetv.fragments.ChannelPageFragment;
import com.pridatra.videolivetv.fragments.FollowPageFragment;
import com.pridatra.videolivetv.fragments.HotLiveFragment;
import com.pridatra.videolivetv.fragments.SwipeRefreshFragment;

/**
 * @name MainContentLayout
 * @description 首页-内容：热门推荐、全部直播、全部分类、我的关注（边界焦点处理）
 */
public class MainContentLayout extends LinearLayout {

    private PagerSlidingTabStrip tabStrip;
    private FixedViewPager viewPager;
    private MainPagerAdapter pagerAdapter;

    /**
     * Screen x,y of the tab strip, filled once by the posted runnable; every key check reuses it.
     */
    private int[] tabsLocation;
    private int[] pagerLocation;

    public MainContentLayout(Context context) {
        super(context);
        initView();
    }

    public MainContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.layout_follow_pager_internal, this);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTextColorDrawableResource(R.drawable.bg_tabs_text);
        viewPager = (FixedViewPager) findViewById(R.id.pager);

        tabsLocation = new int[2];
        pagerLocation = new int[2];

        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout; before that the array still reads 0,0.
                tabStrip.getLocationOnScreen(tabsLocation);
            }
        });
    }

    private boolean isKeyFromPager(KeyEvent event) {
        boolean isFromPager = false;
        // Only the down action of DPAD_UP counts, and only while focus is inside the pager.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && viewPager.hasFocus() && event.getAction() == KeyEvent.ACTION_DOWN) {
            View focusedView = viewPager.findFocus();
            if (focusedView != null) {
                focusedView.getLocationOnScreen(pagerLocation);
            }
            // True when the focused item's top is at or above the tab strip's bottom. Example:
            // tabs at y 100 with height 60 end at 160, so an item at 150 passes and one at 400
            // does not. The > 0 test rejects a location never filled.
            if (pagerLocation[1] > 0 && (tabsLocation[1] + tabStrip.getHeight()) >= pagerLocation[1]) {
                isFromPager = true;
            }
        }
        return isFromPager;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the key so the default focus search does not also run.
        if (isKeyFromPager(event) && tabStrip.getLastFocusedView() != null) {
            tabStrip.getLastFocusedView().requestFocus();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setup(FragmentManager fragmentManager) {
        LiveTVApplication liveTVApplication = LiveTVApplication.getInstance();
        // Item sizes are filled in before any page fragment is created.
        if (liveTVApplication.itemWidth <= 0 || liveTVApplication.itemHeight <= 0) {
            liveTVApplication.initDisplayMetrics(liveTVApplication);
        }

        pagerAdapter = new MainPagerAdapter(fragmentManager);
        // Must run before getCurrentFragment can return a page.
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    public SwipeRefreshFragment getCurrentFragment() {
        if (pagerAdapter != null) {
            return pagerAdapter.getPrimaryFragment();
        }
        return null;
    }

    /**
     * After this, getCurrentFragment returns null until setup runs again.
     */
    public void release() {
        viewPager.clearOnPageChangeListeners();
        pagerAdapter = null;
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {

        public final String[] titles = {"热门推荐", "全部直播", "全部分类", "我的关注"};
        private SwipeRefreshFragment currentFragment;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Position 3 and any other value fall to the default.
            switch (position) {
                case 0:
                    return HotLiveFragment.newInstance(4);
                case 1:
                    return ChannelPageFragment.newInstance(4);
                case 2:
                    return ChannelGridFragment.newInstance();
                default:
                    return new FollowPageFragment();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Every page must be a SwipeRefreshFragment or this cast throws; the field follows the
            // page the pager last made primary.
            if (getPrimaryFragment() != object) {
                currentFragment = (SwipeRefreshFragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        public SwipeRefreshFragment getPrimaryFragment() {
            return currentFragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
