/*
 * Reports the account state from the signed-in flag in AccountPrefs. It returns STATE_LOGGED_IN
 * (3) when the flag is set and STATE_LOGGED_OUT (0) otherwise.
 */
package panda.keyboard.emoji.account.aidl;

import com.telbenex.keyboard.commonutils.prefs.AccountPrefs;

public class AccountServiceClient {

    public static final int STATE_LOGGED_OUT = 0;
    public static final int STATE_LOGGED_IN = 3;

    private static final AccountServiceClient INSTANCE = new AccountServiceClient();

    public static AccountServiceClient getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return AccountPrefs.getInstance().isLoggedIn() ? STATE_LOGGED_IN : STATE_LOGGED_OUT;
    }
}
