/*
 * Runs WithDrawActivity and WithDrawRecordActivity against an EarnServer and a PointsServer built
 * on top of it, both registered on the host rule's server. The first test checks the balance
 * display, the withdraw options, which dialog each option opens, and a completed withdraw that
 * lowers the balance and appears as a record. The other tests cover offline loading with its retry
 * view and reported event, and a load answered after the screen is destroyed.
 */
package panda.keyboard.emoji.commercial.earncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.example.keyboard.Launcher;
import com.example.keyboard.server.EarnServer;
import com.example.keyboard.server.PointsServer;
import com.telbenex.keyboard.commonutils.DeviceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import panda.keyboard.emoji.commercial.R;

@RunWith(RobolectricTestRunner.class)
public class WithDrawActivityTest {

    @Rule
    public final Launcher.Host host = new Launcher.Host();
    /**
     * A single EarnServer backs both hosts, so the points server works with the same accounts and
     * balances.
     */
    private final EarnServer earn = new EarnServer();

    @Before
    public void setUp() throws Exception {
        // Registered before each test starts an activity, so its first load reaches these servers.
        host.server.host("earn-api.example", earn).host("points.example", new PointsServer(earn));
    }

    @Test
    public void optionsFromTheBalanceAndAWithdrawBecomesARecord() throws Exception {
        // Sets the balance of this device's account, which the screen loads on start.
        earn.account(DeviceUtils.getDeviceId()).balance = 1500;
        final WithDrawActivity activity = Robolectric.setupActivity(WithDrawActivity.class);
        // The bottom container becomes visible once the load has finished, so later checks see the
        // loaded data.
        await(() -> activity.bottomContainer.getVisibility() == View.VISIBLE);
        assertEquals("1,500", activity.balanceView.getText().toString());
        assertEquals(4, activity.adapter.getItemCount());

        // The 4,750-coin option is more than the 1,500 balance, and withdrawing it is expected to
        // open a ConfirmDialog.
        row(activity, 2).performClick(); // $5.00 for 4,750 coins
        assertEquals("4,750", activity.costView.getText().toString());
        activity.withdrawButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        // The 1,000-coin option fits within the balance, and withdrawing it is expected to open an
        // ExchangeDialog instead.
        row(activity, 1).performClick(); // $1.00 for 1,000 coins
        activity.withdrawButton.performClick();
        AlertDialog exchange = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exchange instanceof ExchangeDialog);
        exchange.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the exchange debits the account: 1,500 - 1,000 = 500.
        await(() -> activity.balanceView.getText().toString().equals("500"));

        activity.recordButton.performClick();
        // The record button starts an activity, and its intent is reused to build the record
        // screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final WithDrawRecordActivity records = Robolectric.buildActivity(WithDrawRecordActivity.class, intent)
                .setup().get();
        await(() -> records.recyclerView.getChildCount() > 0);
        assertEquals(1, records.recyclerView.getAdapter().getItemCount());
        View record = records.recyclerView.getChildAt(0);
        assertEquals("-1,000", ((TextView) record.findViewById(R.id.withdraw_coins)).getText().toString());
        // The record shows the debit with a minus sign and the dollar value with a space after the
        // sign.
        assertEquals("$ 1.00", ((TextView) record.findViewById(R.id.withdraw_exchange_rate)).getText().toString());
    }

    @Test
    public void offlineShowsTheRetryView() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Keeps the real network info so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network means the device is offline when the screen loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        final WithDrawActivity activity = Robolectric.setupActivity(WithDrawActivity.class);
        await(() -> activity.retryView.isShown());
        // The show event is still reported offline, with a value and coin count of 0.
        assertTrue(UserBehaviorReporter.EVENTS.contains("cminput_withdraw_show value=0 coins=0"));

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.retryView.performClick();
        await(() -> activity.bottomContainer.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLoadAnsweredAfterTheScreenIsGoneTouchesNothing() throws Exception {
        final Semaphore destroyed = new Semaphore(0);
        final PointsServer points = new PointsServer(earn);
        // Replaces the points handler so the response is held until the semaphore is released
        // after destroy, which makes the answer arrive for a destroyed activity.
        host.server.host("points.example", exchange -> {
            destroyed.acquireUninterruptibly();
            points.handle(exchange);
        });
        ActivityController<WithDrawActivity> controller = Robolectric.buildActivity(WithDrawActivity.class).setup();
        controller.destroy();
        destroyed.release();
        // About 100 rounds of a 10 ms sleep and 100 ms of looper time give the late answer time to
        // be delivered and handled.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The bottom container keeps its INVISIBLE state, so the late answer changed nothing on
        // screen.
        assertEquals(View.INVISIBLE, controller.get().bottomContainer.getVisibility());
    }

    private static View row(WithDrawActivity activity, int position) {
        // The row must already be laid out; findViewHolderForAdapterPosition returns null for a
        // position with no bound view.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running 100 ms of main-looper time each round. If
     * the condition never holds, the final assertion fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
