// Stand-in for the sign-in SDK (not rebuilt): no SMS and no network. The code it "sends" to a
// number is that number's last six digits; phone login with that code answers a token that
// names the number, any other code answers ERROR_WRONG_CODE.
package com.cmcm.cn.loginsdk;

import android.app.Activity;
import android.util.Log;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;

public class LoginSDK {

    private static final int ERROR_WRONG_CODE = 1;

    private static final LoginSDK INSTANCE = new LoginSDK();

    public static LoginSDK getInstance() {
        return INSTANCE;
    }

    public void sendVerifyCode(String phone, String from, LoginStateCallback callback) {
        Log.i("LoginSDK", "code for " + phone + ": " + codeFor(phone));
        callback.onSuccess(null);
    }

    public void doPhoneLogin(Activity activity, String phone, String code, String from, LoginStateCallback callback) {
        if (!codeFor(phone).equals(code)) {
            callback.onError(ERROR_WRONG_CODE, "wrong code");
            return;
        }
        UserInfoBean bean = new UserInfoBean();
        bean.setAccessToken("phone:" + phone);
        callback.onSuccess(bean);
    }

    private static String codeFor(String phone) {
        return phone.substring(Math.max(0, phone.length() - 6));
    }
}
