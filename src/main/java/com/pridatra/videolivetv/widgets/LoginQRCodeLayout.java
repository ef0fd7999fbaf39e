/*
 * Shows a login QR code and polls the account manager until the login completes. getQRCode
 * downloads and parses a Result<QRCode> on a background task. showQRCode then draws the code and
 * starts a timer that posts a message every 10 seconds; the message's handler calls loginByQRCode
 * with the current code. Login outcomes arrive as CountEvent on the EventBus while the view is
 * attached. Count 1 ends polling and posts a ResultEvent, and count 3 fetches a fresh code unless
 * the user is already logged in. The paused flag, set by visibility, detachment and success, keeps
 * polling ticks from calling the account manager.
 */
package com.pridatra.videolivetv.widgets;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.account.AccountManager;
import com.pridatra.videolivetv.event.CountEvent;
import com.pridatra.videolivetv.event.ResultEvent;
import com.pridatra.videolivetv.utils.DisplayUtils;
import com.pridatra.videolivetv.utils.JsonUtils;
import com.pridatra.videolivetv.utils.LogUtils;
import com.pridatra.videolivetv.utils.QRCodeEncoder;
import com.pridatra.videolivetv.utils.ToastUtils;
import com.pridatra.videolivetv.models.QRCode;
import com.pridatra.videolivetv.models.Result;
import com.pridatra.videolivetv.net.ApiUrls;
import com.pridatra.videolivetv.net.CompatAsyncTask;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import tv.panda.app.AppComponent;
import tv.panda.app.api.NetworkHelper;

/**
 * @name LoginQRCodeLayout
 * @description 登录二维码
 */
public class LoginQRCodeLayout extends LinearLayout {

    private ImageView qrImageView;
    /**
     * Created by the first startPolling and nulled by stopPolling, so a fresh Timer is built after
     * each stop.
     */
    private Timer pollTimer;
    /**
     * Code from the last successful fetch; loginWithQRCode sends nothing while it is empty.
     */
    private String qrCodeText;

    private NetworkHelper networkHelper;
    private AccountManager accountManager;
    /**
     * pollHandler is created in a field initializer, so it binds to the looper of the thread
     * constructing the view; timer ticks therefore run loginWithQRCode on that thread, not on the
     * timer thread.
     */
    private Handler ui,pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.debug(LoginQRCodeLayout.class.getSimpleName(), "接受到消息进行登录");
            loginWithQRCode();
            return false;
        }
    });

    private AppComponent app;
    private int loginType;

    /**
     * True while hidden, detached or after success; it blocks login calls from ticks and stops
     * showQRCode from starting a timer.
     */
    private boolean paused = false;
    /**
     * Set on success so that a later timeout event does not fetch a new code.
     */
    private boolean loginSucceeded = false;

    public LoginQRCodeLayout(Context context) {
        super(context);
        init(context);
    }

    public LoginQRCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginQRCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Paired with unregister in onDetachedFromWindow, so CountEvent is delivered only while the
     * view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        paused = true;
        stopPolling();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Only VISIBLE clears paused; a running timer keeps ticking while the view is hidden, but its
     * ticks do nothing.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        paused = visibility != View.VISIBLE;
    }

    public void setLoginType(int type) {
        this.loginType = type;
    }


    /**
     * The application context must implement AppComponent, or the cast throws ClassCastException.
     */
    private void init(Context context) {
        app = (AppComponent) context.getApplicationContext();
        networkHelper = app.getNetworkHelper();

        inflate(getContext(), R.layout.layout_login_qrcode, this);
        qrImageView = (ImageView) findViewById(R.id.layout_login_qrcode);
        ui = new Handler(Looper.myLooper());
    }

    /**
     * Stops any running timer and resets both flags before fetching, so a retry starts from a
     * clean state.
     */
    public void getQRCode() {
        stopPolling();
        paused = false;
        loginSucceeded = false;
        final String qrcodeUrl = ApiUrls.getQrcodeUrl();
        new CompatAsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                return fetchQRCode((Void[]) params);
            }


            @Override
            protected void onPostExecute(Object result) {
                onQRCodeResult((Result<QRCode>) result);
            }


            protected Result<QRCode> fetchQRCode(Void... params) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // Returns null when the download fails; otherwise returns the response parsed as
                // JSON.
                if (networkHelper.downloadToStream(qrcodeUrl, outputStream)) {
                    Type type = new TypeToken<Result<QRCode>>() {
                    }.getType();
                    return (Result<QRCode>) JsonUtils.fromJson(outputStream.toString(), type);
                }

                return null;
            }

            // A null result, a non-zero errno and missing data all show the same error toast, and
            // none of them starts polling.
            protected void onQRCodeResult(Result<QRCode> result) {
                if (result == null) {
                    ToastUtils.getInstance(getContext()).show(R.string.str_get_qrcode_error);
                } else {
                    if (result.errno == 0 && result.data != null) {
                        QRCode qrCode = result.data;
                        showQRCode(qrCode);
                        LogUtils.debug(LoginQRCodeLayout.class.getSimpleName(), "获取二维码 code = " + qrCode.code + ", url = " + qrCode.url);
                    } else {
                        ToastUtils.getInstance(getContext()).show(R.string.str_get_qrcode_error);
                    }
                }
            }
        }.execute(new Void[0]);
    }

    public void cancelLogin() {
        stopPolling();
    }


    /**
     * EventBus delivers this on the main thread. Count 1 runs onLoginSuccess. Count 3 requests a
     * new code only if the account is still logged out and no success was recorded here. Other
     * counts are ignored.
     */
    public void onEventMainThread(CountEvent event) {
        if (event != null) {
            if (event.count == 1) {
                onLoginSuccess();
                LogUtils.debug(LoginQRCodeLayout.class.getSimpleName(), "登录成功");
            }

            if (event.count == 3) {
                LogUtils.debug(LoginQRCodeLayout.class.getSimpleName(), "登录超时");
                if (accountManager == null) {
                    accountManager = LiveTVApplication.getAccountManager();
                }

                if (!accountManager.isLoggedIn() && !loginSucceeded)
                    getQRCode();
            }
        }
    }

    /**
     * Makes no call when there is no code yet or while paused; the account manager is looked up on
     * first use.
     */
    private void loginWithQRCode() {
        if (!TextUtils.isEmpty(qrCodeText) && !paused) {
            if (accountManager == null) {
                accountManager = LiveTVApplication.getAccountManager();
            }
            accountManager.loginByQRCode(qrCodeText);
        }
    }

    /**
     * The encoded text is url + "?qrcode=" + code, rendered at 200 dp, while only the code is kept
     * for polling. Polling starts only if encoding produced a bitmap and the view is not paused.
     */
    private void showQRCode(QRCode qrCode) {
        if (qrCode != null) {
            qrCodeText = qrCode.code;

            StringBuilder sb = new StringBuilder();
            sb.append(qrCode.url);
            sb.append("?");
            sb.append("qrcode=");
            sb.append(qrCode.code);

            Bitmap bitmap = QRCodeEncoder.encode(sb.toString(), DisplayUtils.dpToPx(getContext(), 200.0F));
            if (bitmap != null) {
                qrImageView.setImageBitmap(bitmap);
                if (!paused) {
                    startPolling();
                }
            }
        }
    }

    /**
     * Stops polling and pauses before posting ResultEvent(0, ""), so no further login call goes
     * out.
     */
    private void onLoginSuccess() {
        loginSucceeded = true;
        stopPolling();
        paused = true;
        EventBus.getDefault().post(new ResultEvent(0, ""));
    }

    /**
     * Each call schedules another repeating task on the same timer. The only caller is reached
     * through getQRCode, which stops polling first, so one task runs at a time. The first tick
     * comes 10 s after the start, then one every 10 s.
     */
    private void startPolling() {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }

        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.debug(LoginQRCodeLayout.class.getSimpleName(), "发送消息进行登录");
                pollHandler.sendEmptyMessage(1);
            }
        }, 10000, 10000);
    }

    /**
     * cancel drops every scheduled task. Nulling the field lets startPolling build a new Timer,
     * because a cancelled Timer cannot accept new tasks.
     */
    private void stopPolling() {
        LogUtils.debug(LoginQRCodeLayout.class.getSimpleName(), "停止登录");
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
    }
}
