/*
 * Keeps the signed-in flag, access token and phone number in the private "account" preferences
 * behind one shared instance.
 */
package com.telbenex.keyboard.commonutils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbenex.keyboard.commonutils.AppGlobals;

public class AccountPrefs {

    private static final AccountPrefs INSTANCE = new AccountPrefs();

    public static AccountPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on each call, so AppGlobals must already hold a context. With apply(), later reads
     * see a write at once while it is saved to disk in the background.
     */
    private SharedPreferences prefs() {
        return AppGlobals.getInstance().getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean("logged_in", loggedIn).apply();
    }

    /**
     * Reads false until setLoggedIn has stored a value.
     */
    public boolean isLoggedIn() {
        return prefs().getBoolean("logged_in", false);
    }

    public void setAccessToken(String token) {
        prefs().edit().putString("access_token", token).apply();
    }

    public void setPhoneNumber(String phoneNumber) {
        prefs().edit().putString("phone_number", phoneNumber).apply();
    }
}
