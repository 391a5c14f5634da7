/*
 * Older login view that keeps a listener, a source value and a QQ login object set from outside,
 * and can ask LoginSDK to send an SMS code for the number typed in its phone field. Detaching it
 * from the window calls release, which cancels its timers and unregisters its broadcast receiver.
 */
package com.cmcm.cn.loginsdk.commonlogin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.widget.EditText;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.commonlogin.listener.LoginListener;
import com.cmcm.cn.loginsdk.commonlogin.listener.QqLogin;
import com.cmcm.cn.loginsdk.commonlogin.base.IAccountLoginView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 旧版登陆页
 */
public class OldAccountLoginView extends IAccountLoginView {

    private EditText phoneEdit;
    private Timer timer;
    private TimerTask timerTask;
    private LoginListener loginListener;
    private Activity activity;
    private int from = 0;

    private BroadcastReceiver receiver;
    private QqLogin qqLogin;

    @Override
    public void setQQLogin(QqLogin qqLogin) {
        this.qqLogin = qqLogin;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Trims the typed text and always adds 86, even when the text already starts with it, then
     * uses the two-argument sendVerifyCode, which takes no callback.
     */
    private void getVerificationCode() {
        String phoneNum = phoneEdit.getText().toString().trim();
        phoneNum = "86" + phoneNum;
        LoginSDK.getInstance().sendVerifyCode(phoneNum, "-1");
    }

    /**
     * Each timer object is cancelled and nulled, so repeated calls are harmless.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void release() {
        cancelTimers();

        // Nulling after unregistering matters because unregistering a receiver that is no longer
        // registered throws IllegalArgumentException.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public void setLoginSDKListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    protected OldAccountLoginView() {
        super(null);
    }
}
