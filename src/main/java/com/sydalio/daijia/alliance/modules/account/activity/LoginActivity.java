/*
 * Logs a member in with a phone number and an SMS code. Getting a code runs in a fixed order:
 * check the phone, clear the stored session and fetch a new one, open an image-code dialog, then
 * send the entered image code with the phone to request the SMS. A successful send starts a
 * 60-second countdown that keeps the send button disabled, ticking through the shared handler.
 * Login needs a valid phone, a non-empty code and the agreement box checked; success opens the
 * home page and closes this one.
 */
package com.sydalio.daijia.alliance.modules.account.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.common.WebViewActivity;
import com.sydalio.daijia.alliance.modules.account.AccountApi;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.ui.dialog.VerifyCodeDialog;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.OnClick;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.ToastUtil;

/**
 * 会员登陆界面
 */

@InjectView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @InjectView(R.id.edt_phone)
    EditText phoneEdit;

    @InjectView(R.id.edt_verify_code)
    EditText verifyCodeEdit;

    @InjectView(R.id.btn_get_verify_code)
    Button sendCodeButton;

    @InjectView(R.id.cb_agree)
    CheckBox agreeCheckBox;

    /**
     * Millisecond time of the last successful send; the countdown is measured from it, and it
     * stays 0 until a send succeeds.
     */
    private long lastSendTime = 0;
    /**
     * Drives the countdown ticks; onDestroy clears it so no tick runs after the page is gone.
     */
    private Handler handler = new Handler();

    /**
     * 发送短信验证码
     */
    private void sendSmsCode(String imageCode) {
        showWaiting();
        // The phone field is read again here, so the number sent is whatever it holds when the
        // image code is entered.
        AccountApi.verifyMsgCode(phoneEdit.getText().toString(), imageCode, new Callback<Void>() {
            @Override
            public void onError(HttpRequest req, ApiError error) {
                hideWaiting();
                ToastUtil.showLongToast("获取验证码失败!");
            }

            @Override
            public void onSuccess(HttpRequest req, Void rsp) {
                hideWaiting();
                // Set only on success, so a failed request leaves the button usable at once.
                lastSendTime = System.currentTimeMillis();
                updateCountdown();
                ToastUtil.showLongToast("验证码已经发送到你手机，注意查收!");
            }
        });
    }

    /**
     * 验证手机号和验证码
     */
    private boolean isLoginInputValid() {
        boolean valid = false;

        // isPhoneValid shows its own toast on failure, so at most one message appears per check.
        if (isPhoneValid()) {
            if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                ToastUtil.showShortToast("请输入验证码");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * 验证手机号
     */
    private boolean isPhoneValid() {
        boolean valid = false;

        // Empty input is tested before format, so each case gets its own message.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.showShortToast("请输入手机号");
        } else if (!CommonUtil.isPhoneNumber(phoneEdit.getText().toString())) {
            ToastUtil.showShortToast("请输入正确的手机号");
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * 登录
     */
    private void login() {
        if (isLoginInputValid()) {
            // The agreement is checked only after the inputs pass, so input errors are reported
            // first.
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.showShortToast("未同意服务条款!");
            } else {

                showWaiting();
                AccountManager.getInstance().login(phoneEdit.getText().toString(),
                        verifyCodeEdit.getText().toString(),
                        new Callback<UserInfo>() {
                            @Override
                            public void onError(HttpRequest req, ApiError error) {
                                hideWaiting();
                                ToastUtil.showShortToast(error.toString());
                            }
                            @Override
                            public void onSuccess(HttpRequest req, UserInfo rsp) {
                                hideWaiting();
                                ToastUtil.showShortToast("登录成功");
                                // finish() drops the login page once home is opened, so back does
                                // not return here.
                                ActivityStack.toHome();
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode() {
        if (isPhoneValid()) {
            showWaiting();
            // The stored session is cleared before a new one is fetched, so every code request
            // starts from a fresh session.
            AccountManager.getInstance().saveSession(null);
            AccountManager.getInstance().fetchSession(new Callback<String>() {
                @Override
                public void onError(HttpRequest req, ApiError error) {
                    hideWaiting();
                    ToastUtil.showShortToast(error.toString());
                }

                @Override
                public void onSuccess(HttpRequest req, String rsp) {
                    hideWaiting();
                    // The code entered in the dialog is the image code that sendSmsCode sends
                    // along with the phone.
                    VerifyCodeDialog.showDialog(phoneEdit.getText().toString(), new VerifyCodeDialog.CodeListener() {
                        @Override
                        public void onCodeEntered(String code) {
                            sendSmsCode(code);
                        }
                    });
                }
            });
        }
    }

    /**
     * 倒计时后允许用户重新发送验证码
     */
    private void updateCountdown() {
        boolean enabled;
        // Whole seconds left of the 60-second window, rounded down: 15,500 ms left gives 15, and
        // under 1,000 ms gives 0, which enables the button.
        int seconds = (int) (lastSendTime + 60 * 1000 - System.currentTimeMillis()) / 1000;

        enabled = seconds <= 0;
        sendCodeButton.setEnabled(enabled);

        if (!enabled) {
            sendCodeButton.setText(String.format("%ds", seconds));
            // Re-runs itself each second until the window is over; then the button text returns to
            // its default.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCountdown();
                }
            }, 1000);
        } else {
            sendCodeButton.setText("获取验证码");
        }
    }

    /**
     * 打开协议页面
     */
    private void openAgreement() {
        WebViewActivity.start("服务条款", "file:///android_asset/agreement.html");
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(ViewInjector.inflate(this));
        setTitle("登录");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none touches the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.btn_get_verify_code, R.id.btn_login, R.id.tv_agreement})
    public void onViewClicked(View view) {
        // One handler serves all three views, chosen by view id.
        switch (view.getId()) {
            case R.id.btn_get_verify_code:
                requestSmsCode();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
            default:
                break;
        }
    }
}
