/*
 * Robolectric tests for the channel list fragment built by newInstance(4), hosted in a plain
 * FragmentActivity in a television configuration and fed by a StubServer shared by the class. They
 * check a first page of 20 live rooms sorted by viewers, and a second request with pageno 2 when
 * D-pad focus moves down toward the end. They also check that a full page holding a hidden-style
 * item still counts as having more, that clicking a card opens its room, and that an unreachable
 * server shows the error view. MainFragmentTest also uses waitFor.
 */
package com.pridatra.videolivetv.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.LiveRoomActivity;
import com.pridatra.videolivetv.models.ListItemsWrapper;
import com.pridatra.videolivetv.models.LiveItem;
import com.pridatra.videolivetv.models.Result;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import tv.panda.network.ServerSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class ChannelPageFragmentTest {

    /**
     * Started once for the class; tests that count requests clear its record first.
     */
    private static StubServer stub;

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

    /** Waits up to 5 s, running the main looper, and asserts the condition */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give about 5 s; each round idles the main looper so callbacks posted
        // from network threads run, and the last check asserts.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void press(FragmentActivity activity, int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Sent through the ViewRootImpl so the key passes the focus system as a remote key
            // would, with the looper idled after down and after up.
            activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(action, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ChannelPageFragment show(FragmentActivity activity) {
        ChannelPageFragment fragment = ChannelPageFragment.newInstance(4);
        // commitNow adds the fragment at once, so its views exist when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void allLiveTabListsRoomsByViewersAndLoadsPage2AsFocusNearsTheEnd() throws Exception {
        // Clears requests made by earlier tests so the counts below see only this test's list
        // loads.
        stub.received.clear();
        // windowFocusChanged(true) marks the window as focused for the requestFocus and D-pad
        // presses below.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().windowFocusChanged(true).get();
        final ChannelPageFragment fragment = show(activity);
        // Waits for a laid-out child as well as the data, since the title is read from the first
        // child view.
        waitFor(() -> fragment.adapter.getDataCount() == 20 && fragment.recyclerView.getChildCount() > 0);

        assertViewerOrder(fragment);
        TextView title = (TextView) fragment.recyclerView.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals(((LiveItem) fragment.adapter.getItem(0)).name, title.getText().toString());
        assertEquals(1, stub.received("/ajax_live_lists").size());

        fragment.recyclerView.getChildAt(0).requestFocus();
        // Presses down at most six times and stops as soon as a second list request is recorded;
        // the count then grows from 20 to 24, as the wait below expects.
        for (int i = 0; i < 6 && stub.received("/ajax_live_lists").size() < 2; i++) {
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> fragment.adapter.getDataCount() == 24);
        // The second request must ask for pageno 2 and keep the whole list in viewer order.
        assertEquals("2", stub.received("/ajax_live_lists").get(1).get("pageno"));
        assertViewerOrder(fragment);
    }

    @Test
    public void aFullPageWithHiddenStyleItemsStillHasMorePages() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ChannelPageFragment fragment = show(activity);
        waitFor(() -> fragment.adapter.getDataCount() == 20);
        // Page 2 is built by hand: a style_type "300" item plus the items at positions 1 to 19, 20
        // items in all.
        Result<ListItemsWrapper<LiveItem>> page2 = new Result<>();
        page2.data = new ListItemsWrapper<>();
        page2.data.items = new ArrayList<>();
        LiveItem hidden = new LiveItem();
        hidden.style_type = "300";
        page2.data.items.add(hidden);
        for (int i = 1; i < 20; i++) {
            page2.data.items.add((LiveItem) fragment.adapter.getItem(i));
        }
        // Called directly with page 2: the count becomes 39, 20 plus the 19 copies, so the hidden
        // item is dropped, yet hasMore stays true because the page arrived full.
        fragment.onLoadSuccess(page2, 2);
        assertEquals(39, fragment.adapter.getDataCount());
        assertTrue(fragment.hasMore);
    }

    private static void assertViewerOrder(ChannelPageFragment fragment) {
        // Starts at Long.MAX_VALUE so the first item passes; each person_num must be no larger
        // than the one before it, and every status must be "2".
        long last = Long.MAX_VALUE;
        for (int i = 0; i < fragment.adapter.getDataCount(); i++) {
            LiveItem item = (LiveItem) fragment.adapter.getItem(i);
            assertEquals("2", item.status);
            assertTrue(Long.parseLong(item.person_num) <= last);
            last = Long.parseLong(item.person_num);
        }
    }

    @Test
    public void liveRoomCardOpensTheRoom() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ChannelPageFragment fragment = show(activity);
        waitFor(() -> fragment.recyclerView.getChildCount() > 0);
        // The second card is clicked, and the started intent must carry that item's id.
        fragment.recyclerView.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(((LiveItem) fragment.adapter.getItem(1)).id, started.getStringExtra("PANDATV_ROOM_ID"));
    }

    @Test
    public void loadWithTheServerDownShowsTheErrorView() throws Exception {
        // Loopback port 1 is expected to refuse connections; finally restores the stub URL so
        // later tests reach the stub again.
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
        try {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            final ChannelPageFragment fragment = show(activity);
            // Waits for the error view to exist, then expects it visible, loading hidden and no
            // data.
            waitFor(() -> fragment.errorView != null);
            assertEquals(View.VISIBLE, fragment.errorView.getVisibility());
            assertEquals(View.GONE, fragment.loadingView.getVisibility());
            assertEquals(0, fragment.adapter.getDataCount());
        } finally {
            System.setProperty(ServerSetting.PROPERTY, stub.url());
        }
    }
}
