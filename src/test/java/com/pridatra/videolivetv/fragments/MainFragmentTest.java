/*
 * Robolectric tests of MainActivity's home fragment in a television configuration against a
 * StubServer owned by this class. Before each test the first-launch flag is turned off, the
 * activity is built with window focus and MainFragment is looked up. After each test the activity
 * is torn down and ControlerServer's instance is cleared. shown uses
 * ChannelPageFragmentTest.waitFor to wait until the pager's current page is the given list
 * fragment type and holds data. The tests check D-pad movement across the four tabs and a refresh
 * that reloads only the current tab.
 */
package com.pridatra.videolivetv.fragments;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.MainActivity;
import com.pridatra.videolivetv.adapter.MultiTypeAdapter;
import com.pridatra.videolivetv.models.ChannelItem;
import com.pridatra.videolivetv.models.HotLiveItem;
import com.pridatra.videolivetv.models.LiveItem;
import com.pridatra.videolivetv.utils.AppSettings;
import com.pridatra.videolivetv.widgets.FollowContentLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import stubserver.StubServer;
import tv.panda.mob.controler.server.ControlerServer;
import tv.panda.network.ServerSetting;

import static com.pridatra.videolivetv.fragments.ChannelPageFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainFragmentTest {

    private static StubServer stub;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainFragment home;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, stub.url());
    }

    @AfterClass
    public static void stopStub() {
        System.clearProperty(ServerSetting.PROPERTY);
        stub.stop();
    }

    @Before
    public void openHome() {
        // Keeps the first MainActivity start from also opening the guide page.
        AppSettings.setFirstLaunch(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        home = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    @After
    public void closeHome() {
        controller.pause().stop().destroy();
        // Clears ControlerServer's shared instance so the next test's activity does not meet one
        // left from this test.
        ControlerServer.clearInstance();
    }


    private void press(int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(action, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the pager's current page is of that tab and shows its list */
    private MultiTypeAdapter shown(final Class<? extends BaseListFragment> tab) throws InterruptedException {
        // Checks both the fragment type and its data, since the pager switch and the list load
        // finish at different times.
        waitFor(() -> tab.isInstance(home.getCurrentFragment())
                && ((BaseListFragment) home.getCurrentFragment()).adapter.getDataCount() > 0);
        return ((BaseListFragment) home.getCurrentFragment()).adapter;
    }

    @Test
    public void dpadMovesBetweenTabsAndThePagerShowsThatTabsList() throws Exception {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Focus starts on the first tab, whose hot list must hold 24 rooms led by 10006.
        tabs.getChildAt(0).requestFocus();
        MultiTypeAdapter hot = shown(HotLiveFragment.class);
        assertEquals(24, hot.getDataCount());
        assertEquals("10006", ((HotLiveItem) hot.getItem(0)).roomid);

        // Each right press moves focus to the next tab and the pager follows: tab 1 lists 20 live
        // rooms, tab 2 shows 3 categories led by "lol", and tab 3 is the follow page.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(tabs.getChildAt(1).isFocused());
        assertEquals(1, pager.getCurrentItem());
        MultiTypeAdapter live = shown(ChannelPageFragment.class);
        assertEquals(20, live.getDataCount());
        assertEquals("10006", ((LiveItem) live.getItem(0)).id);

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        MultiTypeAdapter categories = shown(ChannelGridFragment.class);
        assertEquals(3, categories.getDataCount());
        assertEquals("lol", ((ChannelItem) categories.getItem(0)).ename);

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(tabs.getChildAt(3).isFocused());
        assertTrue(home.getCurrentFragment() instanceof FollowPageFragment);
        assertTrue(home.getCurrentFragment().getView() instanceof FollowContentLayout);

        // Left moves the pager back from the follow page to the category grid.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(home.getCurrentFragment() instanceof ChannelGridFragment);
    }

    @Test
    public void refreshButtonReloadsOnlyTheCurrentTab() throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Waits for the neighbouring page's /ajax_live_lists load and then clears the record, so
        // counts after the click come only from the refresh.
        shown(ChannelGridFragment.class);
        waitFor(() -> stub.received("/ajax_live_lists").size() > 0);
        stub.received.clear();

        activity.findViewById(R.id.iv_main_pager_refresh).performClick();
        // The refresh must request the categories once; the 200 ms sleep and idle give other pages
        // time to send requests, and none may arrive.
        waitFor(() -> stub.received("/ajax_get_tv_all_cates").size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stub.received("/ajax_live_lists").size());
        assertEquals(0, stub.received("/index.php").size());
        // The current tab's loading view must be hidden again once the reload is done.
        assertEquals(View.GONE, ((BaseListFragment) home.getCurrentFragment()).loadingView.getVisibility());
    }
}
