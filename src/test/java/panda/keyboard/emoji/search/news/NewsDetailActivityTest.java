/*
 * Robolectric tests for the news detail screen. They cover reading rewards that lead to the reward
 * ladder, pull-to-refresh and back navigation, and the ladder entry while offline. Page loads are
 * completed explicitly with `Launcher.loadPages` on the decor view, and reading time is simulated
 * by advancing the main looper `RewardTimer.READ_MILLIS` at a time. Asynchronous results are
 * awaited with the same sleep-and-idle polling as the lottery tests, with twice the rounds.
 */
package panda.keyboard.emoji.search.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.example.keyboard.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import panda.keyboard.emoji.commercial.earncoin.NewsReadStepRewardActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.CoinServiceManager;
import panda.keyboard.emoji.commercial.earncoin.aidl.RewardInfo;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.news.NewsManager;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    private static final String URL = "https://news.example/article/1";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Launcher.Host host = new Launcher.Host();

    @Test
    public void readingEarnsTheNewsTaskAndReachesTheLadder() throws Exception {
        Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("url", URL)
                .putExtra("user_info", new RewardInfo());
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        View root = activity.getWindow().getDecorView();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // Task 4 must be available before reading starts, or no reward could be earned.
        await(() -> CoinServiceManager.getInstance().isTaskAvailable(4));

        // no reading while the page loads; the page shown, 30 seconds read claim the task
        ShadowLooper.idleMainLooper(RewardTimer.READ_MILLIS, TimeUnit.MILLISECONDS);
        // While the page is still loading, a full reading period passes without a reward toast.
        assertEquals(0, ShadowToast.shownToastCount());
        Launcher.loadPages(root);
        ShadowLooper.idleMainLooper(RewardTimer.READ_MILLIS, TimeUnit.MILLISECONDS);
        await(() -> ShadowToast.shownToastCount() == 1);
        // The first article's reward is 10 coins.
        assertEquals("+10 coins", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Completing the task broadcasts the ladder's completion action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "panda.com.ladder.task.complete".equals(i.getAction())));
        Launcher.settle(); // what the first article set off lands while the second is read

        // a touch reads on; the second article reaches the ladder's first step
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(RewardTimer.READ_MILLIS, TimeUnit.MILLISECONDS);
        final View ladder = activity.findViewById(R.id.news_reward_list_entry);
        // The ladder entry marks itself reachable with a `Boolean.TRUE` tag.
        await(() -> Boolean.TRUE.equals(ladder.getTag()));

        // Two articles at 10 coins each make today's total 20.
        await(() -> NewsManager.getInstance().getRewardInfo().userInfo.todayEarnd == 20);
        activity.findViewById(R.id.earn_coin_entry).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("20", ((TextView) popup.findViewById(R.id.tv_news_today_coin_count)).getText().toString());
        assertEquals("20", ((TextView) popup.findViewById(R.id.tv_news_accumulate_coin_count)).getText().toString());
        // The intro quotes the 10 coins one article earns.
        assertEquals(activity.getString(R.string.news_reward_popup_intro, "10"),
                ((TextView) popup.findViewById(R.id.tv_news_reward_desc_content)).getText().toString());
        // The popup is dismissed so that the ladder click below reaches the activity.
        shadowOf(app).getLatestPopupWindow().dismiss();

        ladder.performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsReadStepRewardActivity.class.getName(), started.getComponent().getClassName());
        RewardModel model = started.getParcelableExtra("reward_data");
        assertTrue(model.data.laddersInfo.get(0).canGetReward);
        // Both articles read count as completed, which makes the first step claimable.
        assertEquals(2, model.data.completedNum);
    }

    @Test
    public void refreshReloadsAndBackWalksTheHistory() {
        Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("url", URL);
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        View root = activity.getWindow().getDecorView();
        Launcher.loadPages(root);
        web.loadUrl("https://news.example/article/2");
        Launcher.loadPages(root);
        // The close control becomes visible once a second page is in the history.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_close).getVisibility());

        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh(); // as the layout does on a pull
        // Exactly one reload shows that the refresh went to the web view once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        activity.findViewById(R.id.news_back).performClick();
        // The first back returns from article 2 to the starting article.
        assertEquals(URL, web.getUrl());
        activity.findViewById(R.id.news_back).performClick();
        // With no history left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAConnectionTheLadderEntryAsksToRetry() {
        Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("url", URL)
                .putExtra("user_info", new RewardInfo());
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is made the active network, so the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.findViewById(R.id.news_reward_list_entry).performClick();
        assertEquals(app.getString(R.string.network_error_wait_retry), ShadowToast.getTextOfLatestToast());
        // The retry toast replaces the ladder screen; nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Up to 1000 rounds of a 10 ms sleep, so at least 10 s of wall time before the final assertion
     * fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
