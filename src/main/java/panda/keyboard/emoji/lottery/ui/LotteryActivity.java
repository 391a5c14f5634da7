/*
 * Runs the lucky spin screen around a GiftBox view, which it builds, fills with the remaining spin
 * count and the reward ladder, and reacts to. onCreate creates the GiftBox first, reads and
 * reports the launch source, and fills the count. The count comes from a task in the intent, else
 * from cached lottery info, else from an asynchronous user-info fetch. onCreate then binds the
 * spin listener, registers the ladder step callbacks with a first stage load, and starts a
 * LotteryController. Spin results open a reward or not-enough-coins dialog and then refresh the
 * ladder. Ladder clicks claim a stage and open BonusGetActivity on success. onDestroy releases the
 * controller and detaches the listener.
 */
package panda.keyboard.emoji.lottery.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.inputmethod.latin.R;
import com.telbenex.keyboard.commonutils.AnimatedTextHelper;
import com.telbenex.common.http.response.HttpResponse;
import com.telbenex.keyboard.view.ToastHelper;

import io.reactivex.functions.Consumer;

import java.util.List;

import font.support.text.util.FontContextWrapper;
import panda.keyboard.emoji.commercial.RewardsBaseActivity;
import panda.keyboard.emoji.commercial.earncoin.BonusGetActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnServiceClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.aidl.LotteryInfo;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel.DataModel.LaddersInfoModel;
import panda.keyboard.emoji.commercial.earncoin.widget.NotEnoughCoinsDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.LotteryRewardDialog;
import panda.keyboard.emoji.lottery.logic.control.LotteryController;
import panda.keyboard.emoji.lottery.report.LotteryReport;
import panda.keyboard.emoji.lottery.ui.widget.GiftBox;
import panda.keyboard.emoji.lottery.ui.widget.LotteryStepView;

public class LotteryActivity extends RewardsBaseActivity implements View.OnClickListener {

    private static final String TAG = "LotteryActivity";
    private ImageView backButton;
    /**
     * Set to -1 when the intent lacks "key_source", and compared with 0 in finish.
     */
    private int source;
    private LotteryController lotteryController;
    private GiftBox giftBox;
    /**
     * Spin end is reported as action "7". Result ids 2 and 3 get a dialog and a report. Every id,
     * including ones the switch does not list, then triggers a ladder refresh.
     */
    private GiftBox.LuckySpinListener luckySpinListener = new GiftBox.LuckySpinListener() {
        @Override
        public void onSpinEnd() {
            LotteryReport.getInstance().reportLuckyBoxShow("7");
        }

        @Override
        public void onSpinResult(int resultId) {
            switch (resultId) {
                case 2:
                    // If no cached lottery info exists, the reward dialog is shown without setting
                    // its coin count.
                    LotteryRewardDialog rewardDialog = new LotteryRewardDialog(LotteryActivity.this, null);
                    LotteryInfo info = EarnServiceClient.getInstance().getLotteryInfo();
                    if (info != null) {
                        rewardDialog.setCoins(info.coins);
                    }
                    rewardDialog.show();
                    LotteryReport.getInstance().reportLuckyBoxShow("3");

                    break;
                case 3:
                    // The not-enough-coins dialog appears only when the controller's
                    // handleError(3) returns false. Action "4" is reported in both cases.
                    if (!lotteryController.handleError(3)) {
                        new NotEnoughCoinsDialog(LotteryActivity.this).show();
                    }
                    LotteryReport.getInstance().reportLuckyBoxShow("4");
                    break;
            }
            // The ladder rewards are updated only when the response has ret == 1. Any other value
            // leaves the ladder as it was.
            requestRewardWithFlag(EarnTask.CATEGORY_WHEEL, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleReward((RewardModel) o);
                }
		
                public void handleReward(RewardModel model) throws Exception {
                    if (model.ret == 1) {
                        giftBox.updateLadderRewards(model, false);
                    }
                }
            }, null, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // giftBox must exist before parseData, bindSpinListener and setUpRewardSteps, which all use
        // it.
        giftBox = new GiftBox(this);
        setContentView(giftBox);
        backButton = (ImageView) giftBox.findViewById(R.id.wheel_back);
        backButton.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // start() always puts this extra, so -1 appears only when the activity is launched
            // some other way.
            source = intent.getIntExtra(
                    "key_source", -1);
            // The numeric source is sent as the action string, so start(context, 2) reports action
            // "2".
            LotteryReport.getInstance().reportLuckyBoxShow(String.valueOf(source));

            parseData(intent);
            // The listener is bound only when an intent is present. onNewIntent binds it again.
            bindSpinListener();
        }
        // setUpRewardSteps runs even with no intent, and it relies only on giftBox.
        applyFullscreenUi();
        setUpRewardSteps();
        // The controller is created here, before any spin can happen, because the result-3 branch
        // and releaseResources both dereference it.
        lotteryController = new LotteryController(this);
        lotteryController.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A task in the intent takes priority. Its remainingTimes value feeds both the progress and
     * the count.
     */
    private void parseData(Intent intent) {
        EarnTask task = intent.getParcelableExtra("task");
        if (task != null) {
            giftBox.setProgress(task.remainingTimes);
            giftBox.setCount(task.remainingTimes);
        } else {
            loadLotteryInfo();
        }
    }

    /**
     * Cached info is used synchronously when present. Otherwise the count stays unset until the
     * fetch callback arrives, which may be after the user has left, hence the isFinishing checks.
     */
    private void loadLotteryInfo() {
        LotteryInfo info = EarnServiceClient.getInstance().getLotteryInfo();
        if (info != null) {
            giftBox.setProgress(info.remainCount);
            giftBox.setCount(info.remainCount);
        } else {
            EarnServiceClient.getInstance().fetchUserInfo(new EarnServiceClient.EarnCallback() {
                @Override
                public void onSuccess() {
                    if (isFinishing()) {
                        return;
                    }
                    if (giftBox != null) {
                        List<EarnTask> taskList = EarnServiceClient.getInstance().getTaskList();
                        // The first non-null wheel task wins, and return stops the search. If no
                        // wheel task is found, the count is left unchanged.
                        for (EarnTask task : taskList) {
                            // category 5 is the lottery task
                            if (task != null && task.category == EarnTask.CATEGORY_WHEEL) {
                                giftBox.setProgress(task.remainingTimes);
                                giftBox.setCount(task.remainingTimes);
                                return;
                            }
                        }
                    }

                }

                @Override
                public void onFailure(int error) {
                    if (isFinishing()) {
                        return;
                    }
                    // On failure only a toast is shown, and no retry is scheduled.
                    ToastHelper.show(R.string.network_error_wait_retry, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    private void applyFullscreenUi() {
        // SYSTEM_UI_FLAG_IMMERSIVE exists only from API 19 (KitKat), so older devices keep the
        // default system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    private void refreshRewardStage() {
        // Runs once from setUpRewardSteps and again on each onRefresh from the step view.
        requestReward(EarnTask.CATEGORY_WHEEL, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleReward((RewardModel) o);
            }
		
            public void handleReward(RewardModel model) throws Exception {
                // The model goes to the GiftBox without a ret check, unlike the spin-result
                // refresh.
                giftBox.setRewardStageData(model);
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private void bindSpinListener() {
        if (giftBox != null) {
            giftBox.setLuckySpinListener(luckySpinListener);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void releaseResources() {
        // This assumes onCreate ran, since lotteryController is set only there.
        lotteryController.release();
        if (giftBox != null) {
            giftBox.setLuckySpinListener(null);
        }
        AnimatedTextHelper.release();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context. Any exception from
     * startActivity is swallowed, so the caller gets no signal that the launch failed.
     */
    public static void start(Context context, int source) {
        Intent intent = new Intent(context, LotteryActivity.class);
        intent.putExtra("key_source", source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wheel_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Any non-zero source, including -1 from a missing extra, sets the in-progress flag. Only
        // an explicit source of 0 skips it.
        if (source != 0) {
            EarnServiceClient.getInstance().setInProgress(true);
        }
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here lets the whole activity use FontContextWrapper's fonts.
        super.attachBaseContext(new FontContextWrapper(newBase));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. Only the listener is rebound; the
        // source and the count are not read again.
        setIntent(intent);
        if (intent != null) {
            bindSpinListener();
        }
    }

    /**
     * Registers the ladder click and refresh callbacks, then loads the stage data once straight
     * away.
     */
    public void setUpRewardSteps() {
        giftBox.setOnStepListener(new LotteryStepView.OnStepListener() {
            @Override
            public void onStepClick(View view, int position) {
                // The cast requires the step view's adapter to be a LotteryStepAdapter.
                LaddersInfoModel ladder = ((LotteryStepAdapter) giftBox.getLotteryStepView().getAdapter()).getStep(position);
                giftBox.showCmbPopup(view, ladder.coins);
            }
	
            @Override
            public void onRewardClick(View view, final int position) {
                final LaddersInfoModel ladder = ((LotteryStepAdapter) giftBox.getLotteryStepView().getAdapter()).getStep(position);
                // The ladder's num is sent as the reward type. A response code of 1 marks the
                // stage claimed and opens BonusGetActivity with that ladder's coins. Any other
                // code, a null response or an error marks the stage failed and shows the same
                // toast.
                requestRewardWithType(EarnTask.CATEGORY_WHEEL, ladder.num, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleResponse((HttpResponse<String>) o);
                    }
			
                    public void handleResponse(HttpResponse<String> httpResponse) throws Exception {
                        if (httpResponse != null && httpResponse.code == 1) {
                            giftBox.setStageRewardSuccess(position);
                            Intent intent = new Intent(LotteryActivity.this, BonusGetActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("coins", ladder.coins);
                            bundle.putString("earn_info", getString(R.string.news_reward_bonus_tip));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            giftBox.setStageRewardFailed(position);
                            ToastHelper.show(panda.commercial.res.common.R.string.ad_earned_cash_failed, Toast.LENGTH_SHORT);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleError((Throwable) o);
                    }
			
                    public void handleError(Throwable t) throws Exception {
                        giftBox.setStageRewardFailed(position);
                        ToastHelper.show(panda.commercial.res.common.R.string.ad_earned_cash_failed, Toast.LENGTH_SHORT);
                    }
                }, true);
            }
	
            @Override
            public void onRefresh() {
                refreshRewardStage();
            }
        });
        refreshRewardStage();
    }
}
