/*
 * Keeps a "badge_<id>" flag in the private "badges" preferences for each activated badge, plus the
 * id of the one badge waiting to be shown, which is also held in memory. checkBadge activates an
 * unseen badge, makes it pending, tells the listeners and sends "action_badge_update".
 * clearPendingBadge drops the pending badge. Run prepare or refresh first to load a pending badge
 * saved earlier.
 */
package panda.keyboard.emoji.badge.aidl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telbenex.keyboard.commonutils.AppGlobals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's badges. A badge is activated once, when its condition is checked; it stays pending
 * until its screen has shown it.
 */
public class BadgeServiceClient {

    private static final BadgeServiceClient INSTANCE = new BadgeServiceClient();

    private final List<IBadgeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null means no badge is pending. refresh reads a stored 0 back as null, so badge id 0 would
     * look like none.
     */
    private Integer pendingBadge;

    public static BadgeServiceClient getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppGlobals.getInstance().getContext().getSharedPreferences("badges", Context.MODE_PRIVATE);
    }

    public void prepare() {
        refresh();
    }

    public void refresh() {
        int pending = prefs().getInt("pending_badge", 0);
        pendingBadge = pending == 0 ? null : pending;
    }

    public void checkBadge(int badge) {
        SharedPreferences prefs = prefs();
        // A badge that is already activated returns here, so each badge is activated and announced
        // once.
        if (prefs.getBoolean("badge_" + badge, false)) {
            return;
        }
        // Replaces any earlier pending badge, so only the newest stays pending.
        prefs.edit().putBoolean("badge_" + badge, true).putInt("pending_badge", badge).apply();
        pendingBadge = badge;
        for (IBadgeListener listener : listeners) {
            listener.onBadgeActivated();
        }
        AppGlobals.getInstance().getContext().sendBroadcast(new Intent("action_badge_update"));
    }

    public Object getPendingBadge() {
        return pendingBadge;
    }

    public void clearPendingBadge() {
        prefs().edit().remove("pending_badge").apply();
        pendingBadge = null;
    }

    public void registerListener(IBadgeListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(IBadgeListener listener) {
        listeners.remove(listener);
    }
}
