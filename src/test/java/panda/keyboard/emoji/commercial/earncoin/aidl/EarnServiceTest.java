/*
 * Exercises the EarnServiceClient singleton against the earn server stub. It checks user info, the
 * task list, claiming the apply-theme task, and a lottery draw, including that the balance adds up
 * afterwards. The earn host is then swapped for a stub that answers with null data. Every
 * asynchronous call is reduced by await() to 0 on success, the failure code, or -1 when no
 * callback arrived in time.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.keyboard.Launcher;
import com.example.keyboard.server.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class EarnServiceTest {

    /**
     * Marks that no callback has arrived yet; it differs from OK and from any failure code such as
     * 10001.
     */
    private static final int PENDING = -1;
    private static final int OK = 0;

    @Rule
    public final Launcher.Host host = new Launcher.Host();

    @Test
    public void tasksEarnCoinsAndTheWheelSpendsASpin() throws Exception {
        final EarnServiceClient client = EarnServiceClient.getInstance();
        // a first call binds the client; a task call made before it connects waits for it, and
        // one of a category that the fetched task list lacks fails
        assertEquals(10001, await(callback -> client.claimReward(99, callback)));

        assertEquals(OK, await(client::fetchUserInfo));
        int balance = client.getUserInfo().availableCMB;
        assertEquals(OK, await(client::fetchTasks));
        // Stays -1 if the fetched list has no wheel task; otherwise it holds that task's remaining
        // spins.
        int spins = -1;
        for (EarnTask task : client.getTaskList()) {
            if (task.category == EarnTask.CATEGORY_WHEEL) {
                spins = task.remainingTimes;
            }
        }

        assertEquals(OK, await(callback -> client.claimReward(EarnTask.CATEGORY_APPLY_THEME, callback)));
        int coins = client.getCompletedTask().coins;
        assertEquals(OK, await(client::drawLottery));
        LotteryInfo lottery = client.getLotteryInfo();
        // A draw uses up one spin, so 3 remaining become 2.
        assertEquals(spins - 1, lottery.remainCount);
        assertEquals(OK, await(client::fetchUserInfo));
        // The balance grows by exactly the task coins plus the prize; for example 100 + 10 + 5 =
        // 115.
        assertEquals(balance + coins + lottery.coins, client.getUserInfo().availableCMB);

        // the apply-theme task is done once a day
        assertEquals(10001, await(callback -> client.claimReward(EarnTask.CATEGORY_APPLY_THEME, callback)));

        // a spin answered with a null prize succeeds, with no lottery info; a null task list fails
        host.server.host("earn-api.example",
                exchange -> StubServer.reply(exchange, 200, "application/json", "{\"ret\":1,\"data\":null}"));
        assertEquals(OK, await(client::drawLottery));
        assertNull(client.getLotteryInfo());
        assertEquals(10001, await(client::fetchTasks));
    }

    /**
     * Passes a callback that records the result, then polls up to 500 times, 10 ms apart, while
     * idling the main looper so callbacks posted to it run. It returns PENDING when nothing
     * arrived within about 5 s.
     */
    private static int await(Consumer<EarnServiceClient.EarnCallback> call) throws InterruptedException {
        final int[] result = {PENDING};
        call.accept(new EarnServiceClient.EarnCallback() {
            @Override
            public void onSuccess() {
                result[0] = OK;
            }

            @Override
            public void onFailure(int code) {
                result[0] = code;
            }
        });
        for (int i = 0; i < 500 && result[0] == PENDING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
