/*
 * Tests the room's side panel, which MENU toggles and which holds the gift list, the two balances
 * and a follow button. The stub server is shared through AccountTests, and its users data is read
 * directly to confirm changes on the server side. Logged-out choices must raise the QR login
 * dialog, while logged-in tests first log in through ProfileActivityTest.login. Tests share the
 * stub's state, so balances are read at the start of each test rather than assumed.
 */
package com.pridatra.videolivetv.activities;

import static com.pridatra.videolivetv.activities.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.login.QRCodeLoginDialog;
import com.pridatra.videolivetv.net.ApiUrls;
import com.pridatra.videolivetv.widgets.VideoContainerLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.DanmakuStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LiveRoomPanelTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = AccountTests.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        DanmakuStub.pushServer(stub).close();
        AccountTests.stopStub(stub);
    }

    /** Opens the room, waits until it plays, and opens the panel with MENU */
    private static ActivityController<LiveRoomActivity> openPanel(String roomId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class);
        intent.putExtra("PANDATV_ROOM_ID", roomId);
        ActivityController<LiveRoomActivity> controller = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        LiveRoomActivity activity = controller.get();
        // MENU is sent only once playback has started.
        waitFor(() -> container(activity).getVideoStatus() == VideoContainerLayout.STATUS_PLAYING);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The gift rows fill in after the panel opens, so the test waits for all five before
        // returning.
        waitFor(() -> gifts(activity).size() == 5);
        return controller;
    }

    private static VideoContainerLayout container(LiveRoomActivity activity) {
        return (VideoContainerLayout) activity.findViewById(R.id.fl_player);
    }

    /** The panel's gift rows as shown */
    private static List<String> gifts(LiveRoomActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_panel_gifts);
        List<String> names = new ArrayList<>();
        // Reads laid-out child views, not adapter items, which works because all five rows fit on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_gift)).getText().toString());
        }
        return names;
    }

    private static void choose(LiveRoomActivity activity, String gift) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_panel_gifts);
        // A label not on screen gives index -1; getChildAt then returns null and the click throws.
        list.getChildAt(gifts(activity).indexOf(gift)).performClick();
    }

    private static String text(LiveRoomActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int balance(String key) {
        // Reads the first entry of the stub's users array, which the balance checks take to be the
        // logged-in account.
        return stub.data.getAsJsonArray("users").get(0).getAsJsonObject().get(key).getAsInt();
    }

    /** The followed rooms as the follow tab reads them */
    private static String followRooms() {
        StringBuffer out = new StringBuffer();
        // getText fills the buffer with the response body of the first page of 20 followed rooms.
        LiveTVApplication.getInstance().getNetworkHelper().getText(ApiUrls.getFollowRoomsUrl(1, 20), out);
        return out.toString();
    }

    @Test
    public void menuTogglesThePanelOfTheRoomsGiftsWhichAskForLoginWhenLoggedOut() throws Exception {
        ActivityController<LiveRoomActivity> controller = openPanel("10001");
        LiveRoomActivity activity = controller.get();
        assertTrue(container(activity).isPanelShowing());
        // The list order must match the panel's order exactly.
        assertEquals(Arrays.asList("赠送100竹子", "赠送荧光棒（10）", "赠送鲜花（50）", "赠送火箭（1000）", "赠送飞船（2W）"), gifts(activity));
        // The login hint is visible while logged out.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_panel_login_hint).getVisibility());

        choose(activity, "赠送鲜花（50）");
        assertTrue(ShadowDialog.getLatestDialog() instanceof QRCodeLoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A second MENU press closes the panel.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(container(activity).isPanelShowing());
        controller.destroy();
    }

    @Test
    public void giftsAndBambooLowerTheBalancesAndTooLittleShowsTheServersMessage() throws Exception {
        ProfileActivityTest.login("tvfan", "panda123");
        // Both balances are read from the stub before the panel opens, so earlier tests' spending
        // does not matter.
        int maobi = balance("maobi");
        int bamboos = balance("bamboos");
        ActivityController<LiveRoomActivity> controller = openPanel("10002");
        LiveRoomActivity activity = controller.get();
        waitFor(() -> text(activity, R.id.tv_panel_maobi).equals("猫币：" + maobi));
        assertEquals("竹子：" + bamboos, text(activity, R.id.tv_panel_bamboos));

        choose(activity, "赠送鲜花（50）");
        // With a balance of 300, for example, the label must come to read 猫币：250, and the stub's
        // stored value must drop by the same 50.
        waitFor(() -> text(activity, R.id.tv_panel_maobi).equals("猫币：" + (maobi - 50)));
        assertEquals(maobi - 50, balance("maobi"));

        choose(activity, "赠送100竹子");
        waitFor(() -> text(activity, R.id.tv_panel_bamboos).equals("竹子：" + (bamboos - 100)));
        assertEquals(bamboos - 100, balance("bamboos"));

        // The dearest gift is refused. The server's message arrives as a toast, and both the label
        // and the stored balance stay at their post-flower values.
        choose(activity, "赠送飞船（2W）");
        waitFor(() -> "猫币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("猫币：" + (maobi - 50), text(activity, R.id.tv_panel_maobi));
        assertEquals(maobi - 50, balance("maobi"));
        controller.destroy();
    }

    @Test
    public void unfollowThenFollowChangeTheStateAndTheFollowList() throws Exception {
        ProfileActivityTest.login("tvfan", "panda123");
        ActivityController<LiveRoomActivity> controller = openPanel("10001");
        LiveRoomActivity activity = controller.get();
        TextView follow = (TextView) activity.findViewById(R.id.btn_panel_follow);
        // This account starts out following room 10001, and the follow button holds focus once the
        // panel is open.
        waitFor(() -> follow.getText().toString().equals("已关注"));
        assertTrue(follow.hasFocus());

        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("关注"));
        // The quotes keep a longer id that contains these digits from matching.
        assertFalse(followRooms().contains("\"10001\""));

        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("已关注"));
        assertTrue(followRooms().contains("\"10001\""));
        controller.destroy();
    }
}
