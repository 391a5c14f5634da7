package com.cmcm.keyboard.theme.badge;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cmcm.keyboard.theme.R;

import panda.keyboard.emoji.badge.aidl.BadgeServiceClient;

/**
 * Shows the badge the user has just earned; once shown it is no longer pending.
 * Extra "key_from": where it was opened from (1 = the home screen's typing tab).
 */
public class BadgeGetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        Object badge = BadgeServiceClient.getInstance().getPendingBadge();
        view.setText(badge == null ? getString(R.string.badge_none) : getString(R.string.badge_earned, badge));
        setContentView(view);
        BadgeServiceClient.getInstance().clearPendingBadge();
    }
}
