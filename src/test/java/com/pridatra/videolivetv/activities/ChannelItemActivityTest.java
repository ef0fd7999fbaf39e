/*
 * Checks that choosing a category card on the channel grid starts the category screen with that
 * category's title, and that this screen then asks for and lists rooms of that category alone. A
 * StubServer starts once per class, and its URL is published under ServerSetting.PROPERTY before
 * any screen is built. The grid fragment is hosted in a bare FragmentActivity. The started intent
 * is read from the shadow rather than launched, and the category activity is then built by hand
 * from that same intent.
 */
package com.pridatra.videolivetv.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.adapter.MultiTypeAdapter;
import com.pridatra.videolivetv.fragments.ChannelGridFragment;
import com.pridatra.videolivetv.models.ChannelItem;
import com.pridatra.videolivetv.models.LiveItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubserver.StubServer;
import tv.panda.network.ServerSetting;

import static com.pridatra.videolivetv.fragments.ChannelPageFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class ChannelItemActivityTest {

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


    @Test
    public void categoryCardOpensTheCategoryScreenWhichListsOnlyItsRooms() throws Exception {
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment synchronously, so findViewById on R.id.list finds the
        // grid on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ChannelGridFragment.newInstance()).commitNow();
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.list);
        // Polls until three rows are laid out; the click on child 2 below only works once that
        // child exists.
        waitFor(() -> grid.getChildCount() == 3);
        // Adapter position 2 matches child index 2 because all three rows are on screen, so the
        // item checked is the one clicked.
        ChannelItem music = (ChannelItem) ((MultiTypeAdapter) grid.getAdapter()).getItem(2);
        assertEquals("music", music.ename);
        grid.getChildAt(2).performClick();
        // The shadow records the start instead of running it, which lets the test inspect the
        // extras before building the screen itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("音乐", intent.getStringExtra("activity_title"));

        // Building from the captured intent hands the new screen exactly the extras the grid put
        // in.
        ChannelItemActivity activity = Robolectric.buildActivity(ChannelItemActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Waits for at least one item; with an empty list the check loop below would pass without
        // checking anything.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("音乐", ((TextView) activity.findViewById(R.id.channel_item_title_tv)).getText().toString());
        // Takes the first recorded request to this endpoint, so it relies on no earlier test in
        // the class having queried it.
        assertEquals("music", stub.received("/ajax_get_live_list_by_cate").get(0).get("cate"));
        MultiTypeAdapter adapter = (MultiTypeAdapter) list.getAdapter();
        // For each listed item, finds the rooms in the stub's data with the same id and requires
        // their cate to be music; an id missing from that data is not checked.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            String id = ((LiveItem) adapter.getItem(i)).id;
            for (com.google.gson.JsonElement room : stub.data.getAsJsonArray("rooms")) {
                if (room.getAsJsonObject().get("id").getAsString().equals(id)) {
                    assertEquals("music", room.getAsJsonObject().get("cate").getAsString());
                }
            }
        }
    }
}
