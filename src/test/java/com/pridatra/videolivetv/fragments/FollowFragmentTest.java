/*
 * Robolectric tests of the follow pages inside MainActivity's home pager, using the stub from
 * AccountTests. showHomeTab builds MainActivity on its first call in a test, moves the home pager
 * to a tab and waits for the FollowPageFragment's FollowContentLayout. showFollowTab then moves
 * the inner pager to the live (0) or not-live (1) tab and returns its FollowFragment. Logged in,
 * both tabs list followed rooms with the login panel hidden and no /qrcode requests. Logged out,
 * the QR login panel appears on both follow tabs only once the home pager reaches tab 3, with one
 * /qrcode request per tab.
 */
package com.pridatra.videolivetv.fragments;

import static com.pridatra.videolivetv.activities.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.AccountTests;
import com.pridatra.videolivetv.activities.MainActivity;
import com.pridatra.videolivetv.models.LiveItem;
import com.pridatra.videolivetv.widgets.FollowContentLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = AccountTests.startStub();
    }

    @AfterClass
    public static void stopStub() {
        AccountTests.stopStub(stub);
    }

    /**
     * JUnit makes a new instance per test, so this starts null in each test and the first
     * showHomeTab builds it.
     */
    private ActivityController<MainActivity> controller;
    private ViewPager home;

    @After
    public void destroy() {
        // Both tests call showHomeTab, so controller is set when this runs.
        controller.pause().stop().destroy();
    }

    /** The home screen on the page of the given tab */
    private FollowContentLayout showHomeTab(int tab) throws Exception {
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            home = (ViewPager) controller.get().findViewById(R.id.pager);
        }
        // The wait also passes on tab 2, since the pager creates the neighbouring follow page too,
        // which the logged-out test uses to check the panel before that page is current.
        home.setCurrentItem(tab);
        waitFor(() -> followPage() != null && followPage().getView() != null);
        return (FollowContentLayout) followPage().getView();
    }

    private FollowPageFragment followPage() {
        // FollowPageFragment is found among MainFragment's child fragments; null until the pager
        // has created it.
        MainFragment main = (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        for (android.support.v4.app.Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FollowPageFragment) {
                return (FollowPageFragment) fragment;
            }
        }
        return null;
    }

    private static FollowFragment showFollowTab(FollowContentLayout layout, int tab) throws Exception {
        ((ViewPager) layout.findViewById(R.id.pager)).setCurrentItem(tab);
        waitFor(() -> layout.getCurrentFragment() != null && layout.getCurrentFragment().getView() != null);
        return (FollowFragment) layout.getCurrentFragment();
    }

    private static List<String> rooms(final FollowFragment fragment) throws Exception {
        // Waits for data before reading ids, so a tab with no rooms would fail here.
        waitFor(() -> fragment.adapter.getDataCount() > 0);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getDataCount(); i++) {
            ids.add(((LiveItem) fragment.adapter.getItem(i)).id);
        }
        return ids;
    }

    @Test
    public void followTabsListTheUsersFollowedRoomsLiveAndNotLive() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Baseline /qrcode count, so the test can show that logged-in follow tabs request no QR
        // code.
        int codes = stub.received("/qrcode").size();
        LiveTVApplication.getAccountManager().login("tvfan", "panda123", "");
        waitFor(() -> app.getSharedPreferences("account_user", 0).contains("user"));

        FollowContentLayout layout = showHomeTab(3);
        FollowFragment live = showFollowTab(layout, 0);
        // The stub's live follows must come in this order, with the not-live ones on tab 1.
        assertEquals(Arrays.asList("10001", "10003", "10020"), rooms(live));
        assertEquals(View.GONE, live.getView().findViewById(R.id.layout_follow_login_view).getVisibility());
        FollowFragment notLive = showFollowTab(layout, 1);
        assertEquals(Arrays.asList("10009", "10018"), rooms(notLive));
        assertEquals(View.GONE, notLive.getView().findViewById(R.id.layout_follow_login_view).getVisibility());
        assertEquals(codes, stub.received("/qrcode").size());
    }

    @Test
    public void loggedOutTheVisibleFollowTabShowsTheQRLoginPanel() throws Exception {
        int codes = stub.received("/qrcode").size();
        // Tab 2 only creates the follow page as a neighbour, and its login panel must stay hidden
        // without fetching a code.
        FollowContentLayout layout = showHomeTab(2);
        FollowFragment live = showFollowTab(layout, 0);
        assertEquals(View.GONE, live.getView().findViewById(R.id.layout_follow_login_view).getVisibility());
        assertEquals(codes, stub.received("/qrcode").size());

        showHomeTab(3);
        assertQRCodeShown(live);
        assertQRCodeShown(showFollowTab(layout, 1));
        // Exactly two new /qrcode requests, one for each follow tab.
        assertEquals(codes + 2, stub.received("/qrcode").size());
    }

    private static void assertQRCodeShown(FollowFragment fragment) throws Exception {
        View panel = fragment.getView().findViewById(R.id.layout_follow_login_view);
        final ImageView qr = (ImageView) panel.findViewById(R.id.layout_login_qrcode);
        // Waits until a BitmapDrawable is set, meaning the QR image has been loaded, before
        // checking the panel is visible.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
