/*
 * Hosts a two-page tab strip and view pager for followed live streams, and moves D-pad focus
 * between them where they meet. initView inflates the children and, once the view is attached,
 * records the tab strip's screen position. dispatchKeyEvent checks each UP press made inside the
 * pager against that position. When the focused item sits at or above the bottom of the tabs, it
 * moves focus to the strip's last focused tab instead of running normal focus search. setup must
 * run before any page exists. The inner adapter then tracks the primary page and, together with
 * setActive, activates only that page while the layout is active.
 */
package com.pridatra.videolivetv.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.fragments.FollowFragment;
import com.pridatra.videolivetv.fragments.SwipeRefreshFragment;

/**
 * @name FollowContentLayout
 * @description 我关注的直播-内容（边界焦点处理）
 */
public class FollowContentLayout extends LinearLayout {

    private PagerSlidingTabStrip tabStrip;
    private FixedViewPager viewPager;
    private FollowPagerAdapter pagerAdapter;
    /**
     * Last value passed to setActive; finishUpdate applies it again to the primary page after
     * every pager update.
     */
    private boolean active;

    /**
     * Screen coordinates [x, y] of the tab strip, filled once by the runnable posted in initView
     * and reused for every key check.
     */
    private int[] tabsLocation;
    /**
     * Scratch screen coordinates of the pager's focused view, overwritten on each qualifying UP
     * press; when no focused view is found it keeps its previous value.
     */
    private int[] pagerLocation;

    public FollowContentLayout(Context context) {
        super(context);
        initView();
    }

    public FollowContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FollowContentLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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

        // Posted to the message queue so the position is read once the view is attached and laid
        // out; it is read only this once.
        post(new Runnable() {
            @Override
            public void run() {
                tabStrip.getLocationOnScreen(tabsLocation);
            }
        });
    }

    /**
     * Returns true only for the ACTION_DOWN of a D-pad UP while focus is inside the pager and the
     * focused view's top lies at or above the tab strip's bottom. Example: tabs at y=100 with
     * height 60 and an item at y=150 give 160 >= 150, so the key counts as leaving the pager; an
     * item at y=400 does not.
     */
    private boolean isKeyFromPager(KeyEvent event) {
        boolean isFromPager = false;
        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && viewPager.hasFocus() && event.getAction() == KeyEvent.ACTION_DOWN) {
            View focusedView = findDeepestFocusedView(viewPager.getFocusedChild());
            if (focusedView != null) {
                focusedView.getLocationOnScreen(pagerLocation);
            }

            // A y of 0 or less is excluded, so an array that was never filled never triggers the
            // redirect.
            if (pagerLocation[1] > 0 && (tabsLocation[1] + tabStrip.getHeight()) >= pagerLocation[1]) {
                isFromPager = true;
            }
            Log.d(FollowContentLayout.class.getSimpleName(), "mPagerFocusedPosition[1] = " + pagerLocation[1] + ", mTabs.getHeight() = " + tabStrip.getHeight() + ", mTabsPostion[1] = " + tabsLocation[1]);
        }
        return isFromPager;
    }

    /**
     * Walks down the chain of focused children from parent and returns the first view that itself
     * holds focus. Returns null when parent is null or the chain ends at a non-ViewGroup without
     * finding one.
     */
    private View findDeepestFocusedView(View parent) {
        View result = null;
        View view = parent;
        while (view != null) {
            if (view.isFocused()) {
                result = view;
                break;
            }

            if (view instanceof ViewGroup) {
                view = ((ViewGroup) view).getFocusedChild();
            } else {
                view = null;
            }
        }

        return result;
    }


    /**
     * A qualifying UP press is consumed even when the strip has no last focused tab, in which case
     * focus stays where it is; every other key goes through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        if (isKeyFromPager(event)) {
            if (tabStrip.getLastFocusedView() != null) {
                tabStrip.getLastFocusedView().requestFocus();
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }


    /**
     * If either stored item dimension is zero or negative, recomputes them from display metrics
     * before any page is created; then attaches a new adapter and binds the tab strip to the
     * pager. A second call replaces the adapter.
     */
    public void setup(FragmentManager fragmentManager) {
        LiveTVApplication liveTVApplication = LiveTVApplication.getInstance();
        if (liveTVApplication.itemWidth <= 0 || liveTVApplication.itemHeight <= 0) {
            liveTVApplication.initDisplayMetrics(liveTVApplication);
        }

        pagerAdapter = new FollowPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }


    /**
     * Null until setup has run and the adapter has reported a primary page.
     */
    public SwipeRefreshFragment getCurrentFragment() {
        if (pagerAdapter != null) {
            return pagerAdapter.getPrimaryFragment();
        }

        return null;
    }

    /**
     * 页面可见时激活当前标签的关注页（未登录时显示登录二维码），不可见时停用
     */
    public void setActive(boolean active) {
        this.active = active;
        activate(getCurrentFragment(), active);
    }

    /**
     * Skips null fragments and fragments whose view is not created yet; any other fragment is cast
     * to FollowFragment, which is what getItem creates.
     */
    private void activate(SwipeRefreshFragment fragment, boolean active) {
        if (fragment != null && fragment.getView() != null) {
            if (active) {
                ((FollowFragment) fragment).activate();
            } else {
                ((FollowFragment) fragment).deactivate();
            }
        }
    }


    /**
     * Two fixed pages, one per title; pages 0 and 1 differ only in the second argument passed to
     * FollowFragment.newInstance.
     */
    public class FollowPagerAdapter extends FragmentPagerAdapter {


        public final String[] titles = {"正在直播", "还未直播"};
        private SwipeRefreshFragment currentFragment;

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return FollowFragment.newInstance(4, 0);
            } else {
                return FollowFragment.newInstance(4, 1);
            }
        }

        /**
         * When the primary page changes, the old one is deactivated before the new one is
         * remembered; activating the new page is left to finishUpdate, after the superclass has
         * committed its fragment transaction.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getPrimaryFragment() != object) {
                activate(currentFragment, false);
                currentFragment = (SwipeRefreshFragment) object;
            }

            super.setPrimaryItem(container, position, object);
        }

        /**
         * Runs after every pager update, so the primary page always ends up matching the layout's
         * current active flag.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            activate(currentFragment, active);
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
