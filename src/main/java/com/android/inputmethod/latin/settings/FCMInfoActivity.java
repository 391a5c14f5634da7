package com.android.inputmethod.latin.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Debug screen for Firebase Cloud Messaging. The messaging SDK is not part of this build, so
 * there is no token to show.
 */
public class FCMInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        info.setText("FCM token: none");
        setContentView(info);
    }
}
