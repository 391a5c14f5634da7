/*
 * Checks and requests the runtime permissions that speech input needs, using the application
 * context from AppContextProvider. findMissingPermissions returns the entries not yet granted, and
 * that list can be passed to requestPermissions, which asks through PermissionRequester.
 */
package com.android.inputmethod.asr;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.android.inputmethod.latin.permissions.PermissionRequester;
import com.cmcm.core.app.AppContextProvider;

import java.util.ArrayList;
import java.util.List;

@TargetApi(23)
class AsrPermissionHelper {

    /**
     * Audio recording and phone-state access.
     */
    final static String[] REQUIRED_PERMISSIONS = {
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE",
    };

    static List<String> findMissingPermissions(String[] permissions) {
        final Context context = AppContextProvider.getInstance().getContext();
        // Keeps the input order; the list is empty when the input is empty or every permission is
        // granted.
        List<String> ret = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ret.add(permission);
            }
        }

        return ret;
    }

    static void requestPermissions(String[] requestPermission) {
        final Context context = AppContextProvider.getInstance().getContext();
        // The result callback is empty, so the caller never learns whether the permissions were
        // granted.
        PermissionRequester.getInstance(context)
                .requestPermissions(new PermissionRequester.PermissionResultCallback() {

                    @Override
                    public void onPermissionResult(boolean result) {
                    }
                }, null, requestPermission);
    }
}
