package com.pridatra.videolivetv.activities;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.account.IdentifyLayout;
import com.pridatra.videolivetv.event.ResultEvent;
import com.pridatra.videolivetv.utils.InputUtils;
import com.pridatra.videolivetv.utils.ToastUtils;
import com.pridatra.videolivetv.widgets.LoginQRCodeLayout;

/**
 * 登录页
 */
public class LoginActivity extends BaseNoFragmentActivity implements View.OnClickListener {

    private EditText usernameEdit, passwordEdit;
    private Button loginButton;
    private LoginQRCodeLayout qrCodeLayout;
    private TextView loginMsgView;
    private LinearLayout loginLayout;
    private View loginView;
    IdentifyLayout identifyLayout;
    Handler handler;
    int countdownSeconds = 0;
    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            if (countdownSeconds > 0) {
                countdownSeconds--;
                handler.postDelayed(countdownTask, 1000);
                identifyLayout.setSendVerifyCodeText(
                        countdownSeconds + "秒后重新发送");
            } else {
                identifyLayout.setSendVerifyCodeEnabled(true);
                identifyLayout.setSendVerifyCodeText("重新发送");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (handler == null) {
            handler = new Handler();
        }
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        View registerButton = findViewById(R.id.tv_register);
        registerButton.setOnClickListener(this);
        View forgetPwdButton = findViewById(R.id.tv_forget_pwd);
        forgetPwdButton.setOnClickListener(this);
        loginView = findViewById(R.id.layout_login_view);
        qrCodeLayout = (LoginQRCodeLayout) loginView.findViewById(R.id.follow_qrcode_view);
        loginMsgView = (TextView) loginView.findViewById(R.id.login_msg_view);
        qrCodeLayout.setVisibility(View.VISIBLE);
        qrCodeLayout.getQRCode();
        loginMsgView.setText(R.string.profile_login_hint);
        // 输入框
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (view == usernameEdit && focus) {
                    InputUtils.showKeyboard(LoginActivity.this);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (view == passwordEdit && focus) {
                    InputUtils.showKeyboard(LoginActivity.this);
                }
            }
        });
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        loginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (view == loginButton && focus) {
                    InputUtils.hideKeyboard(LoginActivity.this);
                }
            }
        });


        identifyLayout = (IdentifyLayout) findViewById(R.id.layout_dialog_sms);
        identifyLayout.setSendVerifyCodeOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                identifyLayout.setSendVerifyCodeEnabled(false);
                identifyLayout.setSendVerifyCodeText("60秒后重新发送");
                countdownSeconds = 60;
                handler.postDelayed(countdownTask, 1000);
                LiveTVApplication.getAccountManager().sendVerifyCode(usernameEdit.getText().toString());
                identifyLayout.setRequestEtx(true);
            }
        });
        identifyLayout.setVerifyOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(identifyLayout.getVerifyCodeText())) {
                    doLogin(usernameEdit.getText().toString(), passwordEdit.getText().toString(), identifyLayout.getVerifyCodeText());
                } else {
                    ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.login_notify_check_sms_text);
                }
            }
        });

    }

    private void doLogin(String userName, String password, CharSequence smsCode) {
        LiveTVApplication.getAccountManager().login(userName, password, smsCode.toString());
    }

    public static boolean showLogin(Context context, boolean clearTop) {
        boolean notLogin = !LiveTVApplication.getAccountManager().isLoggedIn();
        if (notLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            if (clearTop)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return notLogin;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String userName;
                String password;
                // 点击登录按钮
                userName = usernameEdit.getText().toString();
                password = passwordEdit.getText().toString();
                if (validateInput(userName, password)) {
                    loginButton.setText(R.string.login_button_logining_text);
                    loginButton.setEnabled(false);
                    LiveTVApplication.getAccountManager().login(userName, password, "");
                }
                break;

            default:
                break;
        }
    }

    private boolean validateInput(String name, String pwd) {
        boolean isValid;
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            isValid = false;
            ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.login_notify_check_empty_text);
        } else {
            isValid = true;
        }
        return isValid;
    }

    public void onEventMainThread(ResultEvent event) {
        loginButton.setEnabled(true);
        loginButton.setText(R.string.login_button_login);
        if (event.code == 0) {
            LiveTVApplication.getAccountManager().requestUserInfo();
            LiveTVApplication.getAccountManager().requestUserProps();
            finish();
        } else if (event.code == -3) {
            setSMSVisible(true);
        } else {
            if (!TextUtils.isEmpty(event.message)) {
                ToastUtils.getInstance(LiveTVApplication.getInstance()).show(event.message);
            } else {

                ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.login_notify_failed);

            }
        }

    }

    public void setSMSVisible(boolean visible) {
        if (visible) {
            identifyLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            identifyLayout.setRequestEtx(!visible);
        } else {
            identifyLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
        if (countdownSeconds <= 0) {
            identifyLayout.setRequestFocus(visible);
        }

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
