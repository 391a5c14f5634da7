/*
 * Holds a static helper that turns a permission request's results into one toast per refused
 * permission.
 */
package com.android.inputmethod.latin.settings.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.android.inputmethod.latin.R;

public class SettingsActivity extends Activity {

    /** Tells the user of each permission that was refused. */
    public static void handlePermissionsResult(String[] permissions, int[] grantResults, Activity activity) {
        // Bounded by both arrays, so when their lengths differ only the shared prefix is checked.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, activity.getString(R.string.permission_denied, permissions[i]), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
