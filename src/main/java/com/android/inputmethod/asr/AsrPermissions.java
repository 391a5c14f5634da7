/*
 * Finds which voice input runtime permissions are not granted and asks the keyboard's permission
 * manager to request them. The manager's handler checks REQUIRED_PERMISSIONS before starting
 * recognition and requests any that are missing.
 */
package com.android.inputmethod.asr;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.android.inputmethod.latin.permissions.PermissionManager;
import com.cmcm.base.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音识别需要的动态权限
 */
@TargetApi(23)
class AsrPermissions {
    static final String REQUIRED_PERMISSIONS[] = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Keeps the input order and returns an empty list when every permission is granted; the checks
     * run against the application context from the holder.
     */
    static List<String> getMissingPermissions(String[] requiredPermissions) {
        List<String> missingPermissions = new ArrayList<>();

        Context ctx = AppContextHolder.getInstance().getContext();
        for (String permission : requiredPermissions) {
            int state = ContextCompat.checkSelfPermission(ctx, permission);
            if (state != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

    /**
     * 请求缺少的权限
     *
     * @param missingPermissions
     */
    static void requestPermissions(String[] missingPermissions) {
        // The result callback is empty, so nothing here starts recognition after the user grants
        // the request.
        PermissionManager.get(AppContextHolder.getInstance().getContext())
                .requestPermissions(new PermissionManager.PermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult(boolean success) {

            }
        }, null, missingPermissions);
    }
}
