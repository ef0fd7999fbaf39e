/*
 * Drives the live room screen against the stub server: it opens rooms by id, checks the signed
 * stream URL that plays, stops on back and on lifecycle changes, draws pushed chat and gift
 * messages, and retries after an error. Each test opens a room with open() and then polls with
 * await() until VideoContainerLayout reports the expected status. The player is read by reflection
 * from the container. The danmaku push server tied to the stub is closed before the stub itself
 * stops.
 */
package com.pridatra.videolivetv.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import master.flame.danmaku.ui.widget.DanmakuView;
import stubserver.DanmakuPushServer;
import stubserver.DanmakuStub;
import stubserver.RoomStub;
import stubserver.StubServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.panda.network.ServerSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LiveRoomActivityTest {

    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, stub.url());
    }

    @AfterClass
    public static void stopStub() throws Exception {
        DanmakuStub.pushServer(stub).close();
        stub.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    /**
     * Runs at most 100 rounds, each draining the main looper and then sleeping 100 ms, so it gives
     * up after about ten seconds without failing; the assertions that follow report the failure.
     * The closing idle runs posted work even when the condition already held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity all the way through creation and resume, so the room starts
     * loading before this returns.
     */
    private static ActivityController<LiveRoomActivity> open(String roomId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class);
        intent.putExtra("PANDATV_ROOM_ID", roomId);
        return Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
    }

    private static VideoContainerLayout container(LiveRoomActivity activity) {
        return (VideoContainerLayout) activity.findViewById(R.id.fl_player);
    }

    private static IjkMediaPlayer player(LiveRoomActivity activity) {
        // Reads the private mediaPlayer field; renaming it in VideoContainerLayout breaks these
        // tests at run time.
        return ReflectionHelpers.getField(container(activity), "mediaPlayer");
    }

    /** The stream URL as the room's data gives it: line 1 of "lines" (3_1), key md5(room), sign md5(key + time) */
    private static void assertStreamOf(String roomId, String suffix, String url) throws Exception {
        String key = RoomStub.md5(roomId);
        String prefix = "http://pl1.live.livestream.example/live_stream/" + key + suffix + ".flv?sign=";
        // The URL is the failure message, so a mismatch shows the whole address.
        assertTrue(url, url.startsWith(prefix));
        // Index 0 is the sign and index 1 the time; for a tail of "S&time=T", S must equal md5(key
        // + "T"), so the time is taken from the URL itself and not predicted.
        String[] signTime = url.substring(prefix.length()).split("&time=");
        assertEquals(RoomStub.md5(key + signTime[1]), signTime[0]);
    }

    @Test
    public void entersTheRoomAndPlaysTheStreamOfItsData() throws Exception {
        ActivityController<LiveRoomActivity> controller = open("10001");
        LiveRoomActivity activity = controller.get();
        await(() -> container(activity).getVideoStatus() == VideoContainerLayout.STATUS_PLAYING);

        assertEquals(VideoContainerLayout.STATUS_PLAYING, container(activity).getVideoStatus());
        assertTrue(player(activity).isPlaying());
        assertStreamOf("10001", "_mid", player(activity).getDataSource());
        assertEquals("大神带飞 1", activity.getTitle().toString());
        // Held before Back so it can still be checked once the activity has finished.
        IjkMediaPlayer player = player(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(player.isPlaying());
        // Destroys the first room before the second is opened in the same test.
        controller.destroy();

        // room 10002 has SD only: HD falls back to it
        controller = open("10002");
        LiveRoomActivity sdRoom = controller.get();
        await(() -> container(sdRoom).getVideoStatus() == VideoContainerLayout.STATUS_PLAYING);
        assertStreamOf("10002", "", player(sdRoom).getDataSource());
        controller.destroy();
    }

    @Test
    public void stoppedWhileTheStreamPreparesItDoesNotPlayUntilStartedAgain() throws Exception {
        ActivityController<LiveRoomActivity> controller = open("10001");
        LiveRoomActivity activity = controller.get();
        await(() -> container(activity).getVideoStatus() == VideoContainerLayout.STATUS_PLAYING);
        // Puts the stream back into preparation and at once pauses and stops. The idle lets any
        // pending prepare callback run, and the player must still not be playing afterwards.
        activity.restartPlay();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player(activity).isPlaying());

        // Restarting the lifecycle must bring playback back without any other call.
        controller.start().resume();
        await(() -> container(activity).getVideoStatus() == VideoContainerLayout.STATUS_PLAYING);
        assertTrue(player(activity).isPlaying());
        controller.destroy();
    }

    @Test
    public void showsChatAndBigGiftsInTheOverlayAndStopsOnStreamStop() throws Exception {
        ActivityController<LiveRoomActivity> controller = open("10003");
        LiveRoomActivity activity = controller.get();
        await(() -> container(activity).getVideoStatus() == VideoContainerLayout.STATUS_PLAYING);
        IjkMediaPlayer player = player(activity);
        DanmakuPushServer push = DanmakuStub.pushServer(stub);
        String chat = DanmakuStub.message("10003", "alice", "hello\n  world", "1");
        // Resends the first chat until push returns nonzero, which the loop treats as the room's
        // connection having arrived; it gives up after about ten seconds.
        for (int i = 0; i < 100 && push.push(chat) == 0; i++) {
            Thread.sleep(100);
        }
        // A gift priced 5 and one priced 1000, both of type 306; only the second is expected in
        // the overlay.
        push.push(DanmakuStub.message("10003", "bob", "{\"name\":\"竹子\",\"price\":\"5\",\"combo\":\"3\"}", "306"));
        push.push(DanmakuStub.message("10003", "carol", "{\"name\":\"火箭\",\"price\":\"1000\",\"combo\":\"2\"}", "306"));
        // Addressed to another room, so it must not appear.
        push.push(DanmakuStub.message("10004", "dave", "elsewhere", "1"));
        // Type 10 with empty user and text; after it the test waits for the stopped status.
        push.push(DanmakuStub.message("10003", "", "", "10"));
        await(() -> container(activity).getVideoStatus() == VideoContainerLayout.STATUS_STOPPED);

        DanmakuView overlay = (DanmakuView) activity.findViewById(R.id.danmaku_view);
        // The newline and the run of spaces in the chat collapse to a single space. The
        // 1000-priced gift shows as sender plus gift text with "X 2" for its combo, while the
        // cheaper gift and the other room's message are absent.
        assertEquals(Arrays.asList("hello world", "carol: 赠送给主播1个火箭 X 2"), overlay.getDanmakuTexts());
        assertEquals(VideoContainerLayout.STATUS_STOPPED, container(activity).getVideoStatus());
        assertFalse(player.isPlaying());
        TextView status = (TextView) activity.findViewById(R.id.tv_video_status);
        assertEquals(activity.getString(R.string.video_stopped), status.getText().toString());
        controller.destroy();
    }

    @Test
    public void anUnknownRoomShowsTheErrorAndCenterRetries() throws Exception {
        ActivityController<LiveRoomActivity> controller = open("99999");
        LiveRoomActivity activity = controller.get();
        await(() -> container(activity).getVideoStatus() == VideoContainerLayout.STATUS_ERROR);

        TextView status = (TextView) activity.findViewById(R.id.tv_video_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.video_error), status.getText().toString());
        // Counted before the key press, so exactly one new request can be told apart from earlier
        // ones.
        int requests = stub.received("/ajax_get_liveroom_baseinfo").size();
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Needs both the new request and a return to the error status; checking the count alone
        // could pass while the retry is still running.
        await(() -> stub.received("/ajax_get_liveroom_baseinfo").size() > requests
                && container(activity).getVideoStatus() == VideoContainerLayout.STATUS_ERROR);
        assertEquals(requests + 1, stub.received("/ajax_get_liveroom_baseinfo").size());
        // A room that failed to load shows no overlay messages.
        assertEquals(Collections.emptyList(), ((DanmakuView) activity.findViewById(R.id.danmaku_view)).getDanmakuTexts());
        controller.destroy();
    }
}
