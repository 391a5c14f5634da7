// Stand-in for the sign-in SDK's user storage: keeps the saved user as JSON in the
// SharedPreferences file "login_user_info", under "user".
package com.cmcm.cn.loginsdk.newstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.google.gson.Gson;

public class UserInfoStorage {

    private final SharedPreferences prefs;

    private UserInfoStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
    }

    public static UserInfoStorage getInstance(Context context) {
        return new UserInfoStorage(context);
    }

    public void save(UserInfoBean userInfo) {
        prefs.edit().putString("user", new Gson().toJson(userInfo)).apply();
    }
}
