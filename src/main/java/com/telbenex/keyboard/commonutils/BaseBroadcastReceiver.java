/*
 * Routes each broadcast from the final onReceive to handleReceive and then to onReceiveIntent,
 * which does nothing unless a subclass overrides it.
 */
package com.telbenex.keyboard.commonutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        handleReceive(context, intent);
    }

    public void handleReceive(Context context, Intent intent) {
        onReceiveIntent(context, intent);
    }

    protected void onReceiveIntent(Context context, Intent intent) {
    }
}
