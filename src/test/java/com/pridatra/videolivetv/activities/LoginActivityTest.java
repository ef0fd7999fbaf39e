/*
 * Covers the login screen's password, SMS-verification and QR paths against the account stub,
 * checking the resulting state in LiveTVApplication's account manager and in AccountSession. Each
 * test builds the screen through start(), which keeps the controller so @After can pause, stop and
 * destroy it. Tests count stub requests before acting and compare them after. A successful login
 * is also confirmed by AccountTests.waitForProps seeing one more props request than before.
 */
package com.pridatra.videolivetv.activities;

import static com.pridatra.videolivetv.activities.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.account.AccountManager;
import com.pridatra.videolivetv.account.AccountSession;
import com.pridatra.videolivetv.event.CountEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.AccountStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = AccountTests.startStub();
    }

    @AfterClass
    public static void stopStub() {
        AccountTests.stopStub(stub);
    }

    private ActivityController<LoginActivity> controller;

    private LoginActivity start() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    @Test
    public void passwordLoginSetsTheAccountAndLoadsTheUser() throws Exception {
        // The props count is taken before logging in, so one extra request can be awaited at the
        // end.
        int props = AccountTests.props(stub);
        final LoginActivity activity = start();
        ((EditText) activity.findViewById(R.id.et_username)).setText("tvfan");
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("panda123");
        activity.findViewById(R.id.btn_login).performClick();
        // Finishing is the screen's signal of a successful login.
        waitFor(() -> activity.isFinishing());

        AccountManager account = LiveTVApplication.getAccountManager();
        assertTrue(account.isLoggedIn());
        assertEquals(50001, account.getUserInfo().rid);
        assertEquals("电视迷", account.getUserInfo().nickName);
        assertEquals(50001, AccountSession.getTokenInfo().rid);
        // The session's sign parameters must carry the token from the same login as pt_sign.
        assertTrue(AccountSession.getSignParams().contains("pt_sign=" + AccountSession.getTokenInfo().token));
        AccountTests.waitForProps(stub, props + 1);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsTheCheck() throws Exception {
        final LoginActivity activity = start();
        ((EditText) activity.findViewById(R.id.et_username)).setText("tvfan");
        // With the password empty, the check is local: a toast appears and no login request
        // reaches the stub.
        int logins = stub.received("/ajax_login").size();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, stub.received("/ajax_login").size());

        ((EditText) activity.findViewById(R.id.et_pwd)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed login the button is usable again and the screen stays open.
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertFalse(activity.isFinishing());
        assertFalse(LiveTVApplication.getAccountManager().isLoggedIn());
    }

    @Test
    public void smsLoginSendsTheCodeAndLogsInWithIt() throws Exception {
        int props = AccountTests.props(stub);
        final LoginActivity activity = start();
        ((EditText) activity.findViewById(R.id.et_username)).setText("13800000002");
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("panda456");
        // For this account the login continues to the SMS step, which replaces the login layout.
        activity.findViewById(R.id.btn_login).performClick();
        final View sms = activity.findViewById(R.id.layout_dialog_sms);
        waitFor(() -> sms.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_login).getVisibility());

        activity.findViewById(R.id.btn_send_verification_code).performClick();
        // The countdown label appears right after the click, before the stub has answered.
        assertEquals("60秒后重新发送", ((TextView) activity.findViewById(R.id.btn_send_verification_code)).getText().toString());
        // The stub keeps the code it sent for each phone number, so the test can read the real
        // one.
        waitFor(() -> AccountStub.of(stub).smsCode("13800000002") != null);
        EditText code = (EditText) activity.findViewById(R.id.et_verification_code);
        // A wrong code first, to check the error toast, then the stored code.
        code.setText("x");
        activity.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(AccountStub.of(stub).smsCode("13800000002"));
        activity.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("守夜人", LiveTVApplication.getAccountManager().getUserInfo().nickName);
        AccountTests.waitForProps(stub, props + 1);
    }

    @Test
    public void qrLoginLogsInOnceThePhoneConfirms() throws Exception {
        int props = AccountTests.props(stub);
        final LoginActivity activity = start();
        final ImageView qr = (ImageView) activity.findViewById(R.id.layout_login_qrcode);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels so ZXing can decode the QR image as shown on screen.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(text, text.startsWith("https://u.livestream.example/qr_scan?qrcode="));

        // Everything after the first '=' is the code; the stub endpoint confirms it as the given
        // account, as a phone scan would.
        post("/stub/qr_confirm?account=tvfan&code=" + text.substring(text.indexOf('=') + 1));
        waitFor(() -> activity.isFinishing());
        assertEquals(50001, LiveTVApplication.getAccountManager().getUserInfo().rid);
        AccountTests.waitForProps(stub, props + 1);
    }

    @Test
    public void anExpiredQRCodeIsReplacedAndPolledByOneTimer() throws Exception {
        final LoginActivity activity = start();
        final ImageView qr = (ImageView) activity.findViewById(R.id.layout_login_qrcode);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        final int codes = stub.received("/qrcode").size();
        // what AccountManager posts when the server says the code has expired
        EventBus.getDefault().post(new CountEvent(3));
        waitFor(() -> stub.received("/qrcode").size() > codes);

        // Counts polls only from after the replacement code appeared.
        final int polls = stub.received("/qr_login").size();
        waitFor(() -> stub.received("/qr_login").size() > polls);
        // Waits three quiet seconds; exactly one poll in all means a second polling timer, had one
        // kept running, would have added more.
        final long quiet = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > quiet);
        assertEquals(polls + 1, stub.received("/qr_login").size());
    }

    private static void post(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.url() + path).openConnection();
        connection.setRequestMethod("POST");
        // Any status other than 200 fails the test at once.
        assertEquals(200, connection.getResponseCode());
    }
}
