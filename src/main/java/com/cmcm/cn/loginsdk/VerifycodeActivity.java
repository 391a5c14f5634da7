/*
 * Shows a screen for entering an SMS verification code for a phone number. It asks LoginSDK to
 * send a code, runs a 60-second resend countdown, and logs in once the code view reports a
 * complete code. After login it fetches the profile for a nickname, saves the account and finishes
 * with RESULT_OK. The countdown end time and the phone number are static, so a new instance for
 * the same number resumes the remaining countdown instead of sending again, while a different
 * number resets it. CountdownRunnable re-posts itself every second on countdownText until the end
 * time passes, then shows the resend button.
 */
package com.cmcm.cn.loginsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStorage;
import com.cmcm.cn.loginsdk.view.DialogUtils;
import com.cmcm.cn.loginsdk.view.VerificationCodeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telbenex.common.data.api.callback.DataCallback;
import com.telbenex.common.data.model.UserInfoModel;
import com.telbenex.common.http.model.HttpResult;
import com.telbenex.common.http.utils.NetworkUtils;
import com.telbenex.keyboard.commonutils.prefs.AccountPrefs;

public class VerifycodeActivity extends Activity implements LoginStateCallback {
    private TextView countdownText;
    private VerificationCodeView codeEdit;
    private View verifyAgainTip;
    private Button resendButton;
    private ProgressDialog loadingDialog;
    private UserInfoModel userInfoModel;

    private CountdownRunnable countdownTask;
    /**
     * Static so it outlives the activity instance; zero means no countdown is running, which makes
     * the next startCountdown send a code.
     */
    private static long countdownEndMillis;
    /**
     * Number the current countdown belongs to; onCreate compares the incoming extra with it to
     * decide whether to keep or reset the countdown.
     */
    private static String phoneNumber;
    /**
     * Number with the 86 prefix, used only for sendVerifyCode; the login call uses phoneNumber
     * without the prefix.
     */
    private String fullPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verifycode);

        String phone = getIntent().getStringExtra("phone");
        // A different number drops the old end time so startCountdown sends a fresh code. The same
        // number keeps it, e.g. reopening 20 s after a send resumes at about 40 s with no new
        // request.
        if (!phone.equals(phoneNumber)) {
            phoneNumber = phone;
            countdownEndMillis = 0L;
        }
        // The prefix is added only when missing, so "139…" becomes "86139…" and "86139…" stays as
        // it is.
        if (!phoneNumber.startsWith("86")) {
            fullPhoneNumber = "86" + phoneNumber;
        } else {
            fullPhoneNumber = phoneNumber;
        }

        // initViews must run before startCountdown, which uses countdownText and the tip and
        // button views it assigns.
        initViews();
        startCountdown();

        userInfoModel = new UserInfoModel();

        UserBehaviorReporter.getInstance().report(true, "cminputcn_login_code", "action", String.valueOf(1));
    }

    /**
     * Sends a code only when no countdown time remains; otherwise it just resumes the display.
     * Either way the runnable is posted with no delay so the label updates at once.
     */
    private void startCountdown() {
        if (countdownTask == null) {
            countdownTask = new CountdownRunnable();
        }

        showCountdownView();

        // Integer division truncates, so 900 ms left gives 0 and counts as expired.
        long countDownSecs = (countdownEndMillis - System.currentTimeMillis()) / 1000;
        if (countDownSecs <= 0) {
            countdownEndMillis = System.currentTimeMillis() + 1000 * 60;
            countdownText.postDelayed(countdownTask, 0L);
            // This activity is the callback, so the send result arrives in its own onSuccess and
            // onError.
            LoginSDK.getInstance().sendVerifyCode(fullPhoneNumber, "-1", this);
        } else {
            countdownText.postDelayed(countdownTask, 0L);
        }
    }

    private void initViews() {
        TextView titleText = findViewById(R.id.action_bar_title);
        titleText.setText(R.string.pre);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorReporter.getInstance().report(true, "cminputcn_login_code", "action", String.valueOf(2));
                finish();
            }
        });

        ImageButton backBtn = findViewById(R.id.action_bar_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backBtn.setVisibility(View.VISIBLE);

        TextView phoneNumText = findViewById(R.id.inputverify_phone);
        phoneNumText.setText(phoneNumber);

        countdownText = findViewById(R.id.inputverify_time);
        verifyAgainTip = findViewById(R.id.verify_again_tip);

        resendButton = findViewById(R.id.code_again_btn);
        // Clears partly typed digits. showResendButton already zeroed countdownEndMillis, so
        // startCountdown sends a new code.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeEdit != null) {
                    codeEdit.clear();
                }
                startCountdown();
                UserBehaviorReporter.getInstance().report(true, "cminputcn_login_code", "action", String.valueOf(3));
            }
        });

        codeEdit = findViewById(R.id.verify_code_edit);
        // Login starts as soon as the view holds a full code; the screen has no separate submit
        // step.
        codeEdit.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinished(String code) {
                submitLogin(code);
            }
        });

        // Cancelling only hides the dialog; the login request keeps going and can still finish the
        // activity.
        loadingDialog = DialogUtils.createLoadingDialog(this, "登录中", "",
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadingDialog.dismiss();
                    }
                });
        // The code view receives the handler and input method manager; handler is a field
        // initialised when the activity is constructed, before onCreate.
        inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        codeEdit.bind(handler, inputMethodManager);
    }

    private Handler handler = new Handler();
    private InputMethodManager inputMethodManager;

    /**
     * Checks the network first so no loading dialog appears while offline, then logs in with the
     * unprefixed phoneNumber.
     */
    private void submitLogin(String code) {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.login_error_invalid_network_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        LoginSDK.getInstance().doPhoneLogin(this, phoneNumber, code, "-1", new LoginStateCallback() {
            @Override
            public void onSuccess(final UserInfoBean userInfo) {
                // The token is saved before the profile fetch, so it stays stored even if that
                // fetch fails.
                AccountPrefs.getInstance().setAccessToken(userInfo.getAccessToken());
                userInfoModel.fetchUserInfo(userInfo.getAccessToken(),
                        new DataCallback<HttpResult<JsonObject>>() {
                            @Override
                            public void onSuccess(HttpResult<JsonObject> result,
                                    boolean fromCache) {
                                // A non-empty name replaces the nickname; otherwise the nickname
                                // from the login response is kept.
                                String nickname = parseNickname(result.body);
                                if (!TextUtils.isEmpty(nickname)) {
                                    userInfo.setNickName(nickname);
                                }

                                // Persist login state, phone number and user info
                                AccountPrefs.getInstance().setLoggedIn(true);
                                AccountPrefs.getInstance().setPhoneNumber(phoneNumber);
                                UserInfoStorage.getInstance(VerifycodeActivity.this).save(userInfo);

                                // UI changes go through runOnUiThread so they run on the main
                                // thread whichever thread delivers this callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        Toast.makeText(VerifycodeActivity.this,
                                                getResources().getString(R.string.login_success_tip), Toast.LENGTH_LONG)
                                                .show();

                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });

                                // Sent right after posting the UI runnable, without waiting for it
                                // to run.
                                UserBehaviorReporter.getInstance().report(true, "cminputcn_login_status", "action", String.valueOf(1));

                            }

                            @Override
                            public void onError(int errorCode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        Toast.makeText(VerifycodeActivity.this,
                                                getResources().getString(R.string.login_error_tip), Toast.LENGTH_LONG)
                                                .show();
                                    }
                                });

                                // Here login succeeded but the profile fetch failed: the token is
                                // already saved, but the logged-in flag and user info are not, and
                                // the screen stays open.
                                UserBehaviorReporter.getInstance().report(true, "cminputcn_login_status", "action", String.valueOf(0));
                            }

                            // Reads body.data.name. Any missing or null level returns null, which
                            // leaves the nickname untouched.
                            private String parseNickname(JsonObject json) {
                                if (json == null) {
                                    return null;
                                }

                                JsonElement dataElem = json.get("data");
                                if (dataElem == null || dataElem.isJsonNull()) {
                                    return null;
                                }

                                JsonObject data = dataElem.getAsJsonObject();
                                if (data == null) {
                                    return null;
                                }

                                JsonElement nameElem = data.get("name");
                                if (nameElem == null || nameElem.isJsonNull()) {
                                    return null;
                                }

                                return nameElem.getAsString();
                            }
                        });
            }

            @Override
            public void onError(int errorCode, final String message) {
                loadingDialog.dismiss();

                final String msg;
                // -100 shows the network tip, 10000 shows the verification-error text, and any
                // other code shows the generic login error.
                if (errorCode == -100) {
                    msg = getResources().getString(R.string.login_error_invalid_network_tip);
                } else if (errorCode == 10000) {
                    msg = getResources().getString(R.string.warn_ver_error);
                } else {
                    msg = getResources().getString(R.string.login_error_tip);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VerifycodeActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });

                UserBehaviorReporter.getInstance().report(true, "cminputcn_login_status", "action", String.valueOf(0));
            }
        });
    }

    /**
     * Nothing to do when the code is sent; the countdown is already running.
     */
    @Override
    public void onSuccess(UserInfoBean bean) {
    }

    @Override
    public void onError(int errorCode, String message) {
        // Only a network failure ends the countdown early; other send errors leave it running to
        // the full 60 s.
        if (errorCode == -100) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // End the countdown so the runnable shows the resend button again
                    countdownEndMillis = System.currentTimeMillis();
                    countdownText.postDelayed(countdownTask, 0L);
                    Toast.makeText(VerifycodeActivity.this,
                            getResources().getString(R.string.login_error_invalid_network_tip),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticking on this instance's views; the static end time survives for the next
        // instance.
        countdownText.removeCallbacks(countdownTask);
    }

    /**
     * Zeroing the end time makes the next startCountdown send a code immediately.
     */
    public void showResendButton() {
        countdownEndMillis = 0L;

        verifyAgainTip.setVisibility(View.GONE);
        resendButton.setVisibility(View.VISIBLE);
    }

    public void showCountdownView() {
        verifyAgainTip.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread through postDelayed and reads the static end time on every tick, so
     * moving that time takes effect on the next run.
     */
    public class CountdownRunnable implements Runnable {
        @Override
        public void run() {
            // For example, 12 500 ms left shows "12s" and posts again in 1 s; below 1000 ms it
            // shows the resend button instead.
            long countDownSecs = (countdownEndMillis - System.currentTimeMillis()) / 1000;
            if (countDownSecs <= 0) {
                showResendButton();
            } else {
                countdownText.setText(countDownSecs + "s");
                countdownText.postDelayed(this, 1000L);
            }
        }
    }
}
