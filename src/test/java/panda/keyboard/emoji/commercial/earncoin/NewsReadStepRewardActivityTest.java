/*
 * Drives NewsReadStepRewardActivity against the network stubs behind the Launcher.Host rule. The
 * first test reads news twice through CoinServiceManager and fetches the reward ladder through
 * RewardApi. It then starts the activity with that ladder under "reward_data" and checks the rows,
 * the countdown, claiming a step, and the refresh after the ladder broadcast. The other tests
 * cover a claim the server refuses and a start with no ladder. Answers arrive off the main thread,
 * so assertions wait through await(), which idles the main looper while polling.
 */
package panda.keyboard.emoji.commercial.earncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.keyboard.Launcher;
import com.telbenex.common.http.HttpClient;
import com.telbenex.keyboard.commonutils.DeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import panda.earn.coin.res.R;
import panda.keyboard.emoji.commercial.earncoin.aidl.CoinServiceManager;
import panda.keyboard.emoji.commercial.earncoin.api.RewardApi;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;

@RunWith(RobolectricTestRunner.class)
public class NewsReadStepRewardActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Launcher.Host host = new Launcher.Host();

    @Test
    public void aReachedStepIsClaimedAndShowsItsCoins() throws Exception {
        readNews();
        readNews();
        // The ladder is fetched after both reads, so its progress already includes them; the
        // second row then reads "2 / 5".
        NewsReadStepRewardActivity activity = start(ladder());
        ViewGroup rows = activity.findViewById(R.id.news_reward_list);
        assertEquals(4, rows.getChildCount());
        final TextView first = rows.getChildAt(0).findViewById(R.id.news_reward_coins_info);
        assertEquals("Get", first.getText().toString());
        assertEquals("2 / 5", info(rows, 1));
        // the window manager shows the window: the countdown runs
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Advancing 1 s lets the countdown tick, and its text must then have the form hh:mm:ss
        // with two digits per field.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((TextView) activity.findViewById(R.id.news_reward_count_down)).getText().toString()
                .matches("\\d\\d:\\d\\d:\\d\\d"));

        first.performClick();
        final TextView coins = activity.findViewById(R.id.tv_congrate_earn_coin);
        // The claim goes to the server, and the congratulation view shows the 10 coins only after
        // the answer has been handled on the main looper.
        await(() -> "10".equals(coins.getText().toString()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One further second must be enough for the coin container to reach full opacity.
        assertEquals(1f, activity.findViewById(R.id.image_coins_container).getAlpha(), 0f);
        assertEquals(View.VISIBLE, coins.getVisibility());

        // the ladder broadcast refetches the ladder, where the server has the step claimed
        app.sendBroadcast(new Intent("panda.com.ladder.task.complete"));
        // After the refetch, the claimed first row must show two spaces and be disabled.
        await(() -> "  ".equals(first.getText().toString()) && !first.isEnabled());
        // the row's view is reused: the claimed step keeps no claim pill behind its icon
        assertNull(first.getBackground());
    }

    @Test
    public void aRefusedClaimShowsTheServersMessage() throws Exception {
        RewardModel model = ladder();
        // This test reads no news, but the first step is marked claimable on the client, so the
        // claim reaches the server and the server refuses it.
        model.data.laddersInfo.get(0).canGetReward = true;
        NewsReadStepRewardActivity activity = start(model);
        ViewGroup rows = activity.findViewById(R.id.news_reward_list);
        rows.getChildAt(0).findViewById(R.id.news_reward_coins_info).performClick();
        // The toast repeats the server's refusal text unchanged.
        await(() -> "step 2 not reached".equals(ShadowToast.getTextOfLatestToast()));
        // A refused claim keeps the reward list on screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_reward_list_container).getVisibility());
    }

    @Test
    public void noLadderShowsTheNetworkToastAndFinishes() {
        // Created with no "reward_data" extra: the activity must show the network-error toast and
        // finish itself during create.
        NewsReadStepRewardActivity activity = Robolectric.buildActivity(NewsReadStepRewardActivity.class).create().get();
        assertEquals(app.getString(R.string.network_error_wait_retry), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static String info(ViewGroup rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.news_reward_coins_info)).getText().toString();
    }

    /** Does the news task once, as reading an article does. */
    private static void readNews() throws InterruptedException {
        // A one-element array lets the anonymous callback set the flag that the lambda below
        // reads.
        final boolean[] done = {false};
        // Uses the same 4 that the ladder fetch below passes.
        CoinServiceManager.getInstance().claimReward(4, new CoinServiceManager.RewardClaimCallback() {
            @Override
            public void onRewardSuccess() {
                done[0] = true;
            }

            @Override
            public void onRewardFailed(int code) {
            }
        });
        // A failed claim leaves the flag false, so the assertion inside await fails after its
        // polls run out.
        await(() -> done[0]);
    }

    private static RewardModel ladder() {
        return HttpClient.getInstance().createWithBaseUrl("https://rewards.example", RewardApi.class)
                .fetchReward(DeviceInfo.getDeviceId(), "0", 4).blockingFirst();
    }

    private NewsReadStepRewardActivity start(RewardModel model) {
        Intent intent = new Intent(app, NewsReadStepRewardActivity.class).putExtra("reward_data", model);
        // setup() moves the activity through create, start and resume and makes it visible, so its
        // views are laid out before the test reads them.
        return Robolectric.buildActivity(NewsReadStepRewardActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 s), and idles the main looper each round so
     * callbacks posted from network threads run. If the condition never holds, the final assertion
     * fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
