/*
 * Robolectric tests that drive the lottery wheel screen through real views against the server held
 * by the `Launcher.Host` rule. A spin is started by `tap` on the pointer view. The prize the app
 * received is read back from the `EarnServiceClient` singleton, so the assertions hold for
 * whatever the server answered. `await` polls a condition while alternating short real sleeps with
 * main-looper idling, so background replies and the UI updates they post both get to run. `shown`
 * looks a dialog up among all those Robolectric recorded as shown during the test.
 */
package panda.keyboard.emoji.lottery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.example.keyboard.Launcher;
import com.telbenex.common.http.HttpClient;
import com.telbenex.keyboard.commonutils.DeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import panda.keyboard.emoji.commercial.earncoin.BonusGetActivity;
import panda.keyboard.emoji.commercial.earncoin.WithDrawProtocolActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnServiceClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.aidl.LotteryInfo;
import panda.keyboard.emoji.commercial.earncoin.api.RewardApi;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.earncoin.widget.LotteryNoFreeTimesDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.NotEnoughCoinsDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.RewardCoinsDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.LotteryRewardDialog;
import panda.keyboard.emoji.lottery.ui.widget.GiftBox;
import panda.keyboard.emoji.lottery.ui.widget.LotteryStepView;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    /**
     * The second test stops `host.server` partway through so that the spin's request fails.
     */
    @Rule
    public final Launcher.Host host = new Launcher.Host();

    @Test
    public void aSpinWinsItsPrizeAndReachesALadderStepThatIsClaimed() throws Exception {
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().windowFocusChanged(true).get();
        final TextView balance = activity.findViewById(R.id.available_cmb_count);
        final LotteryStepView steps = activity.findViewById(R.id.lottery_step_group);
        // The balance text and the four ladder steps fill in asynchronously; parsing the balance
        // before it is set would make `parseInt` fail on an empty string.
        await(() -> balance.length() > 0 && steps.getChildCount() == 4);
        final int before = Integer.parseInt(balance.getText().toString());

        tap(activity.findViewById(R.id.lottery_pointer));
        final EarnServiceClient client = EarnServiceClient.getInstance();
        // The prize is taken from the client rather than fixed in the test, so both branches below
        // are checked against the server's actual answer.
        await(() -> client.getLotteryInfo() != null);
        final LotteryInfo prize = client.getLotteryInfo();
        // Advancing the main looper five seconds runs the delayed work that lies between the tap
        // and the result dialog.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // A zero-coin prize must show `NotEnoughCoinsDialog` instead of the reward dialog; `shown`
        // throws `AssertionError` when neither is present.
        if (prize.coins > 0) {
            assertEquals("+" + prize.coins + " coins", text(shown(LotteryRewardDialog.class)));
        } else {
            shown(NotEnoughCoinsDialog.class);
        }
        assertEquals(activity.getString(R.string.task_rest_time_tips, String.valueOf(prize.remainCount)),
                ((TextView) activity.findViewById(R.id.wheel_progress)).getText().toString());
        // For example, with `before` 100 and a 5-coin prize, the balance must come to read 105.
        await(() -> balance.getText().toString().equals(String.valueOf(before + prize.coins)));
        await(() -> steps.getChildAt(0).isSelected());

        // the first step of the ladder, reached by this spin, is claimed
        steps.getChildAt(0).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bonus = shadowOf(activity).getNextStartedActivity();
        assertEquals(BonusGetActivity.class.getName(), bonus.getComponent().getClassName());
        // Claiming the first ladder step opens the bonus screen with 20 coins in its "coins"
        // extra.
        assertEquals(20, bonus.getIntExtra("coins", 0));
        // The claim adds to the spin's coins, so with 100 and 5 the balance becomes 100 + 5 + 20 =
        // 125.
        await(() -> balance.getText().toString().equals(String.valueOf(before + prize.coins + 20)));
        // A claimed step is no longer selected, so it cannot be claimed twice.
        assertFalse(steps.getChildAt(0).isSelected());

        activity.findViewById(R.id.coins_container).performClick();
        assertEquals(WithDrawProtocolActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSpinsLeftOrNoServerStopTheWheelWithoutAPrize() throws Exception {
        // A wheel-category task passed as the "task" extra leaves no free spins, so tapping the
        // pointer shows `LotteryNoFreeTimesDialog`.
        EarnTask task = new EarnTask();
        task.category = EarnTask.CATEGORY_WHEEL;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotteryActivity.class).putExtra("task", task);
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
        tap(activity.findViewById(R.id.lottery_pointer));
        shown(LotteryNoFreeTimesDialog.class);

        activity = Robolectric.buildActivity(LotteryActivity.class).setup().windowFocusChanged(true).get();
        final TextView progress = activity.findViewById(R.id.wheel_progress);
        await(() -> progress.length() > 0);
        // The spins text is kept so that, after the failed spin, the test can check that no spin
        // was used up.
        String spins = progress.getText().toString();
        host.server.stop();
        // Events from the activity's startup are cleared, so the await below only sees what this
        // tap reported.
        UserBehaviorReporter.EVENTS.clear();
        tap(activity.findViewById(R.id.lottery_pointer));
        // The trailing space after "action=5" means another key follows, so an event such as
        // "action=51" cannot match.
        await(() -> String.join("\n", UserBehaviorReporter.EVENTS).contains("cminput_luckybox_show action=5 "));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        shown(RewardCoinsDialog.class);
        // An unchanged text shows that a spin lost to the stopped server costs no spin.
        assertEquals(spins, progress.getText().toString());
    }

    @Test
    public void reloadedLadderDataStartsItsCountdownOverAndTheBoxFillsItsOwnBounds() throws Exception {
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().windowFocusChanged(true).get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        final LotteryStepView steps = activity.findViewById(R.id.lottery_step_group);
        await(() -> steps.getChildCount() == 4);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the countdown ticks

        // ladder data loaded again, as when the countdown ends: 3725 s left shows 01:02:04 on its first tick
        GiftBox box = (GiftBox) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        RewardModel model = HttpClient.getInstance().createWithBaseUrl("https://rewards.example", RewardApi.class)
                .fetchReward(DeviceInfo.getDeviceId(), "0", 5).blockingFirst();
        // 3725 s is 1 h 2 min 5 s, which reads 01:02:05; one tick later the countdown shows
        // 01:02:04.
        model.data.clearTime = 3725;
        box.setRewardStageData(model);
        ShadowLooper.idleMainLooper();
        TextView countdown = activity.findViewById(R.id.lottery_reward_count_down);
        // Stepping 1 ms at a time, at most 1000 steps, stops as soon as the text has the hh:mm:ss
        // form, before a second tick can pass.
        for (int i = 0; i < 1000 && !countdown.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS); // to the first tick of the new countdown
        }
        assertEquals("01:02:04", countdown.getText().toString());

        // placed lower in its parent, the box still lays its content out from its own top
        box.layout(0, 50, box.getWidth(), box.getHeight() + 50);
        // The child's top is relative to the box, so it stays 0 although the box now starts 50 px
        // down.
        assertEquals(0, box.getChildAt(0).getTop());
    }

    /**
     * Sends a down and an up at (0,0), then idles the main looper so that whatever the touch
     * posted runs before the caller checks results.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first shown dialog of the given type, including dialogs shown earlier in the
     * same test.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                return dialog;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static String text(Dialog dialog) {
        // This expects the dialog's first content child to be a `TextView`; any other view ends in
        // a `ClassCastException`.
        return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /**
     * Up to 500 rounds of a 10 ms sleep, so at least 5 s of wall time. Sleeping lets background
     * threads progress, and idling runs what they posted. The final `assertTrue` fails the test if
     * the condition is still false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
