package com.pridatra.videolivetv.activities;

import static com.pridatra.videolivetv.activities.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.login.QRCodeLoginDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Account buttons open login while logged out and the profile once logged in. One stub serves
 * every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountButtonTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = AccountTests.startStub();
    }

    @AfterClass
    public static void stopStub() {
        AccountTests.stopStub(stub);
    }

    /** Whether the activity started the given one (others, e.g. from a phone's remote control, are passed over) */
    private static boolean started(Activity activity, Class<?> started) {
        // Each call consumes the started intents it reads, up to and including the first match, so
        // a later call never sees them again.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(started.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeButtonOpensLoginWhenLoggedOutAndTheRefreshedProfileWhenLoggedIn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        activity.findViewById(R.id.iv_account).performClick();
        assertTrue(started(activity, LoginActivity.class));

        ProfileActivityTest.login("tvfan", "panda123");
        // Counted before the click: opening the profile once logged in must send exactly one more
        // /ajax_get_myinfo.
        int infos = stub.received("/ajax_get_myinfo").size();
        activity.findViewById(R.id.iv_account).performClick();
        // Polled, because the ProfileActivity intent may not be issued yet when performClick
        // returns.
        waitFor(() -> started(activity, ProfileActivity.class));
        assertEquals(infos + 1, stub.received("/ajax_get_myinfo").size());
        // Destroyed so the activity does not carry over into the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void categoryButtonOpensTheQRLoginDialogWhenLoggedOutAndTheProfileWhenLoggedIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelItemActivity.class)
                .putExtra("activity_title", "英雄联盟").putExtra("ename", "lol");
        ActivityController<ChannelItemActivity> controller = Robolectric.buildActivity(ChannelItemActivity.class, intent).setup();
        controller.get().findViewById(R.id.iv_search_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QRCodeLoginDialog && dialog.isShowing());
        final ImageView qr = (ImageView) dialog.findViewById(R.id.layout_login_qrcode);
        // The QR image loads asynchronously; waiting for its bitmap shows the code arrived before
        // the dialog is dismissed.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        dialog.dismiss();

        ProfileActivityTest.login("tvfan", "panda123");
        controller.get().findViewById(R.id.iv_search_account).performClick();
        // Unlike the home button there is no wait here: the profile must be started within the
        // click.
        assertTrue(started(controller.get(), ProfileActivity.class));
        controller.pause().stop().destroy();
    }
}
