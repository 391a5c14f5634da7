package com.telbenex.keyboard.commonutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * The device's ids and description. The app does not read the IMEI; the id the servers know the
 * device by is its Android ID or, on a device without one, an id made once and kept.
 */
public class DeviceInfo {

    /** The device model and screen size, as "model WxH ". */
    public static String get(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Build.MODEL + " " + dm.widthPixels + "x" + dm.heightPixels + " ";
    }

    public static String getImei() {
        String id = getAndroidId();
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = AppGlobals.getInstance().getContext()
                    .getSharedPreferences("device_info", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(AppGlobals.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
