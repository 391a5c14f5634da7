// Stand-in for the sign-in SDK's dialog helper: a plain ProgressDialog.
package com.cmcm.cn.loginsdk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogUtils {

    public static ProgressDialog createLoadingDialog(Activity activity, String title, String message,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
