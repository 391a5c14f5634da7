/*
 * Opens VerifycodeActivity for a phone number, types a code into its edit field and checks the
 * outcome. That outcome is the toast shown, whether the activity finishes with RESULT_OK, and what
 * lands in the "account" and "login_user_info" preferences. The Launcher.Host rule starts the
 * server and binds services before each test, then stops the server afterwards. Successful logins
 * go through asynchronous HTTP, so those tests keep idling the main looper until the activity
 * finishes. The failure cases assert right after a single idle.
 */
package com.cmcm.cn.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.keyboard.Launcher;
import com.example.keyboard.server.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifycodeActivityTest {

    /**
     * Before each test this sets the app.server property to the server's address; after it, the
     * property is cleared and the server stopped.
     */
    @Rule
    public final Launcher.Host host = new Launcher.Host();

    private static VerifycodeActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifycodeActivity.class)
                .putExtra("phone", phone);
        // setup() takes the activity through create, start and resume, so the phone and countdown
        // texts are already set when the test reads them.
        return Robolectric.buildActivity(VerifycodeActivity.class, intent).setup().get();
    }

    private static void enterCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.verify_code_edit)).setText(code);
        // Idling runs what the text change posted, so a toast shown synchronously is readable
        // right after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void codeEnteredLogsInAndStoresTheAccount() throws Exception {
        VerifycodeActivity activity = open("13800138000");
        assertEquals("13800138000", ((TextView) activity.findViewById(R.id.inputverify_phone)).getText().toString());
        // Either 60s or 59s passes, since the countdown may have ticked once by the time it is
        // read.
        assertTrue(((TextView) activity.findViewById(R.id.inputverify_time)).getText().toString().matches("(59|60)s"));

        enterCode(activity, "138000");
        // Up to 500 rounds of a 10 ms sleep plus a looper idle, about 5 seconds, for the HTTP
        // answer to arrive and its callback to finish the activity.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(string(R.string.login_success_tip), ShadowToast.getTextOfLatestToast());
        SharedPreferences account = prefs("account");
        assertEquals("phone:13800138000", account.getString("access_token", null));
        assertTrue(account.getBoolean("logged_in", false));
        assertEquals("13800138000", account.getString("phone_number", null));
        // The empty default keeps contains() from failing on null when no user info was stored.
        assertTrue(prefs("login_user_info").getString("user", "").contains("用户8000"));
    }

    @Test
    public void profileWithNullDataOrNameStillLogsIn() throws Exception {
        // Two profile answers, one with null data and one with a null name; each must still end in
        // a logged-in account.
        for (String profile : new String[] {"{\"ret\":1,\"data\":null}", "{\"ret\":1,\"data\":{\"name\":null}}"}) {
            // The account.example host answers 200 with this round's JSON, and the account
            // preferences are cleared so the logged_in check can't pass on the previous round's
            // value.
            host.server.host("account.example", exchange -> StubServer.reply(exchange, 200, "application/json", profile));
            prefs("account").edit().clear().commit();
            VerifycodeActivity activity = open("13600136000");

            enterCode(activity, "136000");
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(prefs("account").getBoolean("logged_in", false));
        }
    }

    @Test
    public void withoutNetworkShowsTheTipAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the code entry must be refused before any request, so no waiting
        // loop follows.
        shadowOf(cm).setActiveNetworkInfo(null);
        VerifycodeActivity activity = open("13900139000");

        enterCode(activity, "139000");

        assertEquals(string(R.string.login_error_invalid_network_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(prefs("account").contains("access_token"));
    }

    @Test
    public void wrongCodeShowsTheLoginError() {
        VerifycodeActivity activity = open("13700137000");

        enterCode(activity, "000000");

        assertEquals(string(R.string.login_error_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No stored token shows that the refused code wrote nothing to the account preferences.
        assertFalse(prefs("account").contains("access_token"));
    }
}
