// Stand-in for the sign-in SDK's result callback.
package com.cmcm.cn.loginsdk.callback;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;

public interface LoginStateCallback {

    void onSuccess(UserInfoBean userInfo);

    void onError(int errorCode, String message);
}
