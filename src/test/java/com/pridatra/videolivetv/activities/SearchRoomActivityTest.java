/*
 * Robolectric tests for the room-number search screen in a television-sized landscape
 * configuration. press clicks key-panel items by adapter position, and waitForResults runs the
 * main looper with short real sleeps until the result list has the expected count and a bound
 * first row. One test checks how the keys change the title, the keyword and the roomid sent to
 * /ajax_search. The other checks that choosing a result starts LiveRoomActivity and that history
 * chips survive reopening the screen until they are cleared.
 */
package com.pridatra.videolivetv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.adapter.MultiTypeAdapter;
import com.pridatra.videolivetv.models.SearchLiveItem;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import tv.panda.network.ServerSetting;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SearchRoomActivityTest {
    /**
     * Started once for the class, so /ajax_search requests from every test build up in its record.
     */
    private static StubServer stub;
    /**
     * Holds only the screen opened most recently; closeScreen tears that one down, so a test that
     * reopens must first destroy the earlier screen itself.
     */
    private ActivityController<SearchRoomActivity> controller;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new StubServer().start();
        // Points the app's network code at the stub; stopStub clears it so later test classes do
        // not inherit it.
        System.setProperty(ServerSetting.PROPERTY, stub.url());
    }

    @AfterClass
    public static void stopStub() {
        System.clearProperty(ServerSetting.PROPERTY);
        stub.stop();
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    @Test
    public void keysEditTheNumberAndListTheMatchingRooms() throws Exception {
        SearchRoomActivity activity = open();
        // As the assertions show, positions 0 and 1 type "1" and "2": one digit matches 26 rooms
        // and "12" narrows the list to room 10012.
        press(activity, 0);
        waitForResults(activity, 26);
        press(activity, 1);
        waitForResults(activity, 1);
        assertEquals("12", title(activity));
        assertEquals("12", activity.keyword);
        SearchLiveItem item = (SearchLiveItem) ((MultiTypeAdapter) results(activity).getAdapter()).getItem(0);
        assertEquals("10012", item.roomid);
        // The latest /ajax_search request must carry roomid=12, so the query follows the current
        // keyword.
        assertEquals("12", stub.received("/ajax_search").get(stub.received("/ajax_search").size() - 1).get("roomid"));

        // Key 10 drops the last digit, "12" becomes "1", and the 26 results return.
        press(activity, 10);
        waitForResults(activity, 26);
        assertEquals("1", title(activity));

        // Key 11 clears the input, so the title falls back to the hint and the list empties; plain
        // idle is used because waitForResults needs a bound first row, which an empty list never
        // has.
        press(activity, 11);
        idle();
        assertEquals(activity.getString(R.string.search_edit_hint), title(activity));
        assertEquals(0, results(activity).getAdapter().getItemCount());
    }

    @Test
    public void chosenResultOpensTheRoomAndStaysInTheHistory() throws Exception {
        SearchRoomActivity activity = open();
        press(activity, 0);
        waitForResults(activity, 26);
        press(activity, 1);
        waitForResults(activity, 1);
        // Clicking the one result must start LiveRoomActivity with 10012 in PANDATV_ROOM_ID.
        results(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10012", started.getStringExtra("PANDATV_ROOM_ID"));

        // Reopening shows whether the chosen room was stored: exactly one chip in layout_flow,
        // tagged with the room id.
        controller.pause().stop().destroy();
        activity = open();
        ViewGroup chips = (ViewGroup) activity.findViewById(R.id.layout_flow);
        assertEquals(1, chips.getChildCount());
        assertEquals("10012", chips.getChildAt(0).getTag());
        // The chip runs a search for its room; choosing that room again must not add a second
        // chip, as the next reopen checks.
        chips.getChildAt(0).performClick();
        waitForResults(activity, 1);
        assertEquals("10012", title(activity));
        results(activity).findViewHolderForAdapterPosition(0).itemView.performClick();

        controller.pause().stop().destroy();
        activity = open();
        chips = (ViewGroup) activity.findViewById(R.id.layout_flow);
        assertEquals(1, chips.getChildCount());
        // Clearing removes the chips at once, and the empty history must still hold after another
        // reopen.
        activity.findViewById(R.id.btn_clear_records).performClick();
        assertEquals(0, chips.getChildCount());
        controller.pause().stop().destroy();
        activity = open();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_flow)).getChildCount());
    }

    private SearchRoomActivity open() {
        controller = Robolectric.buildActivity(SearchRoomActivity.class).setup();
        // Runs messages posted during create and resume before the screen is returned.
        idle();
        return controller.get();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 50 ms, running messages that are due within
        // that time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void press(SearchRoomActivity activity, int key) {
        RecyclerView keys = (RecyclerView) activity.findViewById(R.id.search_panel_list);
        // findViewHolderForAdapterPosition gives null for unbound positions, so the key has to be
        // laid out already.
        keys.findViewHolderForAdapterPosition(key).itemView.performClick();
    }

    private static RecyclerView results(SearchRoomActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    private static String title(SearchRoomActivity activity) {
        return ((TextView) activity.findViewById(R.id.search_panel_title_text)).getText().toString();
    }

    private static void waitForResults(SearchRoomActivity activity, int count) throws InterruptedException {
        RecyclerView list = results(activity);
        // At most 200 rounds of 50 ms looper time plus 20 ms real sleep; the real sleep lets
        // replies from network threads arrive, and the bound first row is required because callers
        // click position 0.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() != count
                || list.findViewHolderForAdapterPosition(0) == null); i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(count, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(0) != null);
    }
}
