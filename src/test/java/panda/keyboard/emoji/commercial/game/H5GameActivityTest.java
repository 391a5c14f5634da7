/*
 * Opens H5GameActivity with a task id and a game URL, then calls the page's "GameJSInterface"
 * bridge by reflection, as the page script would. The first test checks that a finished game earns
 * coins shown in a popup, that the coins are added to the balance, and that the ad call reports an
 * event. The second test checks that a submit the server refuses toasts the server's message.
 * Balances are read through CoinServiceManager, and results are awaited by polling the main
 * looper.
 */
package panda.keyboard.emoji.commercial.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.example.keyboard.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.Supplier;

import panda.keyboard.emoji.commercial.earncoin.aidl.CoinServiceManager;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnServiceClient;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

    private static final String URL = "https://games.example/knife/index.html";

    @Rule
    public final Launcher.Host host = new Launcher.Host();

    @Test
    public void aScoreEarnsCoinsAndShowsTheNextReward() throws Exception {
        // The starting balance is read first, so the award can be checked as a difference.
        int balance = balance();
        WebView page = startGame(108);
        // The WebView loads the URL passed in the "url" extra.
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());

        call(page, "showAdvertisement", 1);
        call(page, "onGameEnd", 15);
        // The result popup appears only after the submit has been answered, so the latest popup is
        // polled until it is non-null.
        PopupWindow popup = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        String texts = texts(popup.getContentView());
        assertTrue(texts, texts.contains("You won: 10 [coin] (worth $0.01)"));
        assertTrue(texts, texts.contains("Score 5 more to win 20"));
        // The balance rises by the same 10 coins the popup announced.
        assertEquals(balance + 10, balance());
        assertTrue(UserBehaviorReporter.EVENTS.contains("cminput_game_video_show action=0"));
    }

    @Test
    public void aRefusedSubmitShowsTheServersMessage() throws Exception {
        // Task id 999 is one the server rejects, and the toast carries its refusal text unchanged.
        call(startGame(999), "onGameEnd", 15);
        assertEquals("no task 999", await(ShadowToast::getTextOfLatestToast));
    }

    private static WebView startGame(int tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5GameActivity.class)
                .putExtra("tid", tid).putExtra("url", URL);
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        // The WebView is expected as the first child of the first view inside the content frame.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) root.getChildAt(0);
    }

    /** Calls the page's bridge as its script would. */
    private static void call(WebView page, String name, int arg) throws Exception {
        // Robolectric's WebView shadow keeps each object added with addJavascriptInterface under
        // its name.
        Object bridge = shadowOf(page).getJavascriptInterface("GameJSInterface");
        Method method = bridge.getClass().getMethod(name, int.class);
        // setAccessible lets the reflective call succeed even if the bridge class is not public.
        method.setAccessible(true);
        method.invoke(bridge, arg);
    }

    private static int balance() throws InterruptedException {
        EarnServiceClient client = CoinServiceManager.getInstance();
        client.getUserInfo(); // a first call binds the client
        // Runs the posted bind work before the fetch is made.
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] done = {false};
        client.fetchUserInfo(new EarnServiceClient.EarnCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(int code) {
            }
        });
        // A false flag is turned into null, because await keeps polling only while its supplier
        // returns null.
        await(() -> done[0] ? true : null);
        return client.getUserInfo().availableCMB;
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running 100 ms of looper time each round, and
     * returns the last value, which may still be null.
     */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return result.get();
    }

    /**
     * Collects the text of every TextView below the view, depth first, each followed by a newline;
     * any other kind of leaf adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
