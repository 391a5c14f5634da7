/*
 * Lottery screen panel that hosts one inflated layout holding a prize wheel, a tap-to-spin
 * pointer, the user's coin balance and a stepped reward ladder with a countdown. A touch on the
 * pointer starts the wheel at once and then asks EarnCoinManager for a draw. When the answer or a
 * failure arrives, the wheel is told where and when to stop, and its result becomes a reward
 * dialog or a call to the outside LuckySpinListener. Ladder data arrives through
 * setRewardStageData, which fills the step adapter, marks claimable steps and starts the
 * countdown. An idle shake on the pointer loops by reposting itself, is stopped before each spin
 * startLottery begins, and is restarted after each result.
 */
package panda.keyboard.emoji.lottery.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.R;
import com.telbenex.common.http.util.NetworkUtils;
import com.telbenex.keyboard.commonutils.DimenUtils;
import com.telbenex.keyboard.commonutils.TextAnimUtils;
import com.telbenex.keyboard.commonutils.ViewTreeUtils;
import com.telbenex.keyboard.util.CoinFormatUtils;
import com.telbenex.keyboard.util.HighlightTextUtils;
import com.telbenex.keyboard.view.RichText;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import panda.keyboard.emoji.commercial.earncoin.WithDrawProtocolActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnCoinManager;
import panda.keyboard.emoji.commercial.earncoin.aidl.LotteryInfo;
import panda.keyboard.emoji.commercial.earncoin.aidl.UserInfo;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.earncoin.mvp.presenter.view.FontTextView;
import panda.keyboard.emoji.commercial.earncoin.widget.LotteryNoFreeTimesDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.RewardCoinsDialog;
import panda.keyboard.emoji.lottery.report.LotteryReport;
import panda.keyboard.emoji.lottery.ui.LotteryStepAdapter;

/**
 * ViewGroup wrapper whose only child is the inflated lottery layout; it handles the pointer's
 * touches and the withdraw clicks itself.
 */
public class GiftBox extends ViewGroup implements View.OnClickListener, View.OnTouchListener {

    /**
     * Callback to the screen's owner. GiftBox passes 1 once the reward dialog's animation ends, 2
     * after it has requested fresh user info, and 3 for any other wheel result.
     */
    public interface LuckySpinListener {
        void onSpinResult(int resultId);
        void onSpinEnd();
    }
    private View contentView;
    private TextView progressText;
    private LuckySpinListener luckySpinListener;
    /**
     * Target total spin time; set to 4000 in initViews. The stop delay is measured against it so
     * that a fast server reply still gives a full-length spin.
     */
    private long spinDurationMs;
    private LuckySpinView luckySpinView;
    private View pointerView;
    private ViewGroup coinsContainer;
    private TextView availableCmbCount;
    private TextView availableCmbUsd;
    //阶梯导航
    private View stageContainer;
    private LotteryStepView stepView;
    private LotteryStepView.OnStepListener stepListener;
    private ImageView stageAskIcon;
    private PopupWindow stageIntroPopup;
    private PopupWindow cmbPopup;
    private Chronometer countDownTimer;
    /**
     * Number of countdown ticks since the last startCountDown. Each tick subtracts this from the
     * chronometer base to get the seconds left.
     */
    AtomicLong tickCount = new AtomicLong(0);
    private LotteryStepAdapter stepAdapter;
    /**
     * Turns left, and the gate for ACTION_UP on the pointer. It is written by setProgress, by
     * setCount and by a successful draw.
     */
    private int remainingCount;
    private ScaleAnimation pointerAnimation;
    private Context context;
    /**
     * Created on the first win and then reused, so its animator listener is attached only once.
     */
    private RewardCoinsDialog rewardPopup;
    public GiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public GiftBox(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        case R.id.coins_container:
        case R.id.withdraw_paypal_account:
            Intent intent = new Intent();
            intent.setClass(getContext(),WithDrawProtocolActivity.class);
            getContext().startActivity(intent);
            LotteryReport.getInstance().reportLuckyBoxShow("9");
            break;
        default:
            break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean intercept = false;
        int id = v.getId();
        if (id == R.id.lottery_pointer) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Shrinks the pointer to look pressed, but only while the wheel is idle, so a
                    // press during a spin changes nothing.
                    if(luckySpinView !=null && luckySpinView.isIdle()) {
                        setPointBtnState(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 开始抽奖
                    if (remainingCount > 0) {
                        startLottery();
                    } else {
                        new LotteryNoFreeTimesDialog(context).show();
                    }
                    // If the spin began, the wheel is no longer idle, so the pointer keeps its
                    // pressed scale until onSpinResult resets it.
                    if(luckySpinView !=null && luckySpinView.isIdle()) {
                        setPointBtnState(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if(luckySpinView !=null && luckySpinView.isIdle()) {
                        setPointBtnState(true);
                    }
                    break;
                default:
                        break;
            }
            intercept = true;
        }
        return intercept;
    }

    /**
     * Cancels any shake first, so the fixed scale set here is not overwritten by a running
     * ScaleAnimation. Pressed is 0.85, released is 1.
     */
    private void setPointBtnState(boolean isUp) {
        stopPointerAnimation();
        pointerView.setScaleX(isUp ? 1 : 0.85f);
        pointerView.setScaleY(isUp ? 1 : 0.85f);
    }

    public LotteryStepView getLotteryStepView() {
        return stepView;
    }

    public void setRewardStageData(final RewardModel model) {
        // Posted so the work runs on the view's thread after pending messages. A null model or
        // null data is ignored without touching the UI.
        post(new Runnable() {
            @Override
            public void run() {
                if ((model == null) || (model.data == null)) return;
                List<RewardModel.DataModel.LaddersInfoModel> laddersInfoModels = model.data.laddersInfo;
                // An empty or missing ladder hides the whole stage area, and no countdown is
                // started.
                if (laddersInfoModels == null || laddersInfoModels.isEmpty()) {
                    stageContainer.setVisibility(View.GONE);
                } else {
                    stageContainer.setVisibility(View.VISIBLE);
                    if (stepAdapter != null) {
                        stepAdapter.setSteps(laddersInfoModels);
                    }

                    //禁止点击步骤
                    stageContainer.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    stageContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // forceUpdate true marks every claimable step up to the current one,
                            // not only the newest.
                            updateLadderRewards(model,true);
                            stageContainer.setOnTouchListener(null);
                        }
                    });

                    startCountDown(model);
                }
            }
        });
    }

    /**
     * Runs only when clearTime is positive. The base is used as a count of seconds, and one tick
     * is taken off it per chronometer tick.
     */
    private void startCountDown(RewardModel model) {
        if(model.data != null && model.data.clearTime > 0) {
            countDownTimer.setBase(model.data.clearTime);
            countDownTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    tickCount.addAndGet(1L);
                    // Seconds left equals the base minus the ticks so far. For example, a base of
                    // 3725 after one tick gives 3724, which is 1 h, 2 m and 4 s, shown as
                    // "01:02:04".
                    long time = chronometer.getBase() - tickCount.get();

                    int h = (int) (time / 3600);
                    int m = (int) (time - h * 3600) / 60;
                    int s = (int) (time - h * 3600 - m * 60);
                    // Each field is padded to two digits. Hours are not capped, so 100 h prints as
                    // "100".
                    String hourString = h < 10 ? "0" + h : h + "";
                    String minuteString = m < 10 ? "0" + m : m + "";
                    String secondString = s < 10 ? "0" + s : s + "";
                    String str = hourString + ":" + minuteString + ":" + secondString;
                    countDownTimer.setText(str);

                    // The owner is told once the display reaches 00:00:00. The chronometer is
                    // stopped when time reaches zero or less.
                    if (h == 0 && m == 0 && s == 0 && stepListener != null) {
                        stepListener.onCountDownFinish();
                    }
                    if (time <= 0) {
                        chronometer.stop();
                    }
                }
            });
            // setBase above has already ticked the previous listener; the new count starts at 0.
            tickCount.set(0);
            countDownTimer.start();
        }
    }

    public void setOnStepListener(LotteryStepView.OnStepListener onStepListener) {
        // Kept here as well as on the step view, because the countdown tick calls
        // onCountDownFinish on it directly.
        this.stepListener = onStepListener;
        stepView.setOnStepListener(stepListener);
    }

    /**
     * Marks the step as claimed, reports code "1" for that index and refetches the balance, since
     * a claim changes the coin count.
     */
    public void setStageRewardSuccess(int index) {
        stepView.setStepRewardResult(index,true);
        panda.keyboard.emoji.commercial.utils.LotteryStageReport.reportStageReward(index+"","1");
        refreshUserInfo();
    }

    public void setStageRewardFailed(int index) {
        stepView.setStepRewardResult(index,false);
    }

    /**
     * Order matters. luckySpinView must be found before loadPrizeBitmaps, and the stage views are
     * wired before the single child is added.
     */
    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.lottery_gift_box, null);
        luckySpinView = (LuckySpinView) contentView.findViewById(R.id.lucky_spin);
        pointerView = contentView.findViewById(R.id.lottery_pointer);
        progressText = (TextView) contentView.findViewById(R.id.wheel_progress);
        coinsContainer = (ViewGroup) contentView.findViewById(R.id.coins_container);
        RichText withdrawText = (RichText) contentView.findViewById(R.id.withdraw_paypal_account);
        withdrawText.setTypeface(Typeface.createFromAsset(getResources().getAssets(),"fonts/Montserrat-Regular.otf"));
        withdrawText.setOnClickListener(this);
        coinsContainer.setOnClickListener(this);
        availableCmbCount = (TextView) contentView.findViewById(R.id.available_cmb_count);
        availableCmbUsd = (TextView) contentView.findViewById(R.id.available_cmb_usb);
        spinDurationMs = 4000;
        loadPrizeBitmaps();
        // Queues the first shake with no delay. After that the animation's end handler keeps it
        // looping.
        postPointerAnimation(0);
        pointerView.setOnTouchListener(this);

        // The balance area stays hidden until refreshUserInfo gets a non-null UserInfo.
        coinsContainer.setVisibility(View.GONE);
        refreshUserInfo();
        initStageViews();
        addView(contentView);
    }

    private void initStageViews() {
        //阶梯进度条
        stageContainer = contentView.findViewById(R.id.lottery_inclue_stage_container);
        stepView = (LotteryStepView) contentView.findViewById(R.id.lottery_step_group);
        stepAdapter = new LotteryStepAdapter(getContext());
        stepView.setAdapter(stepAdapter);
        stageAskIcon = (ImageView) contentView.findViewById(R.id.lottery_stage_ask);
        stageAskIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStageIntro();
            }
        });

        countDownTimer = (Chronometer) contentView.findViewById(R.id.lottery_reward_count_down);
    }

    /**
     * Asynchronous fetch. On success the balance area is shown, but the texts are updated only
     * while this view's window has focus. onWindowFocusChanged applies the cached info later. A
     * failure leaves everything unchanged.
     */
    private void refreshUserInfo() {
        EarnCoinManager.getInstance().fetchUserInfo(new EarnCoinManager.Callback() {
            @Override
            public void onSuccess() {
                UserInfo userInfo = EarnCoinManager.getInstance().getUserInfo();
                if(userInfo != null) {
                    coinsContainer.setVisibility(View.VISIBLE);
                    if(hasWindowFocus() && userInfo != null) {
                        availableCmbUsd.setText("US " + CoinFormatUtils.formatUsd(userInfo.availableCMB));
                        // Animates the count from the text now shown to the new value, instead of
                        // jumping.
                        TextAnimUtils.animateNumberChange(availableCmbCount,availableCmbCount.getText(),String.valueOf(userInfo.availableCMB));
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    /**
     * Updates both the "turns left" text and the gate count, but does neither if progressText was
     * not found.
     */
    public void setProgress(int remainingTurns) {
        if (progressText != null) {
            String title = context.getString(R.string.task_rest_time_tips, String.valueOf(remainingTurns));
            progressText.setText(title);
            remainingCount = remainingTurns;
        }
    }

    /**
     * Changes the gate count without touching the displayed text.
     */
    public void setCount(int count) {
        remainingCount = count;
    }

    /**
     * Starts spinning before the server answers, so the wheel moves at once. The draw result later
     * decides the stop slot. With no network, only a toast and report "8" happen. A call while the
     * wheel is busy is ignored.
     */
    public synchronized void startLottery() {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_network_tip), Toast.LENGTH_SHORT).show();
            LotteryReport.getInstance().reportLuckyBoxShow("8");
            return;
        }

        if(!luckySpinView.isIdle()) {
            return;
        }
        stopPointerAnimation();

        luckySpinView.startSpin(new LuckySpinListener() {

            @Override
            public void onSpinResult(int resultId) {
                setPointBtnState(true);
                if (resultId == 1) {
                    // Result 1 shows the coin dialog. The listener hears about it only when the
                    // dialog's animation ends.
                    if (rewardPopup == null) {
                        rewardPopup = new RewardCoinsDialog(context);
                        rewardPopup.setAnimatorListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationEnd(Animator animator) {
                                if(luckySpinListener != null) {
                                    luckySpinListener.onSpinResult(1);
                                }
                            }
                        });
                    }
                    rewardPopup.show();

                } else if (resultId == 2) {
                    // The balance refetch for result 2 happens only when a listener is set.
                    if(luckySpinListener !=null) {
                        //重新获取用户金币数据
                        refreshUserInfo();
                        luckySpinListener.onSpinResult(2);
                    }
                } else {
                    if (luckySpinListener != null) {
                        luckySpinListener.onSpinResult(3);
                    }
                }
                //更新进度条
                LotteryInfo result = EarnCoinManager.getInstance().getLotteryInfo();

                if(result != null) {
                    setProgress(result.remainCount);
                }
                postPointerAnimation(3000);
            }

            @Override
            public void onSpinEnd() {
                if (luckySpinListener != null) {
                    luckySpinListener.onSpinEnd();
                }
            }
        });
        final long startTime = SystemClock.uptimeMillis();
        EarnCoinManager.getInstance().drawLottery(new EarnCoinManager.Callback() {
            @Override
            public void onSuccess() {
                LotteryInfo lotteryInfo = EarnCoinManager.getInstance().getLotteryInfo();
                // Stop delay equals the time left of the 4000 ms target, with a floor of 1000 ms.
                // A 1200 ms reply gives 2800. A 3500 ms reply gives 500, which is raised to 1000.
                long requiredDuration = spinDurationMs - (SystemClock.uptimeMillis() - startTime);
                requiredDuration = requiredDuration >= 1000 ? requiredDuration : 1000;

                // A missing LotteryInfo and a zero-coin draw both stop on slot 8 with the value 3,
                // the same value onSpinResult maps to result 3.
                if(lotteryInfo == null) {
                    luckySpinView.stopSpin(requiredDuration, 8, 3);
                } else {
                    if(lotteryInfo.coins == 0) {
                        luckySpinView.stopSpin(requiredDuration, 8, 3);
                        LotteryReport.getInstance().reportLuckyBoxShow("6");
                        remainingCount = lotteryInfo.remainCount;
                    } else {
                        // A coin win stops on the server's placeId with the value 2.
                        luckySpinView.stopSpin(requiredDuration, lotteryInfo.placeId, 2);
                        remainingCount = lotteryInfo.remainCount;
                    }

                    // Report "10" marks that this draw used the last turn.
                    if(lotteryInfo.remainCount == 0) {
                        LotteryReport.getInstance().reportLuckyBoxShow("10");
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Failure uses the same delay rule, stops on slot 4 with the value 1, and reports
                // "5". remainingCount is left unchanged.
                long requiredDuration = spinDurationMs - (SystemClock.uptimeMillis() - startTime);
                requiredDuration = requiredDuration >= 1000 ? requiredDuration : 1000;
                luckySpinView.stopSpin(requiredDuration, 4, 1);

                LotteryReport.getInstance().reportLuckyBoxShow("5");
            }
        });
    }

    /**
     * 步骤奖励变化(forceUpdate是否强制更新全部步骤状态)
     */
    public void updateLadderRewards(RewardModel rewardModel, boolean forceUpdate) {
        // rewardModel and its data must be non-null, because they are read before any check. An
        // index outside the ladder makes this return without changes.
        if(stepView == null) return;
        int nextProgress = stepView.getStepIndex(rewardModel.data.completedNum);
        List<RewardModel.DataModel.LaddersInfoModel> ladders = rewardModel.data.laddersInfo;
        if (ladders == null || ladders.isEmpty() || nextProgress < 0 || nextProgress >= ladders.size()) {
            return;
        }
        if (forceUpdate) {
            // Walks from the first step up to and including the current one, and marks each step
            // whose canGetReward is set.
            for (int i = 0; i <= nextProgress; i++) {
                RewardModel.DataModel.LaddersInfoModel laddersInfoModel = ladders.get(i);
                if (laddersInfoModel != null && laddersInfoModel.canGetReward) {
                    stepView.markRewardAvailable(i);
                }
            }

        } else {
            // 完成奖励领取
            RewardModel.DataModel.LaddersInfoModel upItem = ladders.get(nextProgress);
            if (upItem != null && upItem.canGetReward) {
                stepView.markRewardAvailable(nextProgress);
                panda.keyboard.emoji.commercial.utils.LotteryStageReport.reportStageReward(nextProgress+"","0");
            }
        }
    }

    public synchronized void setLuckySpinListener(LuckySpinListener listener) {
        this.luckySpinListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the parent's specs straight to the only child. onLayout then gives the child this
        // view's full bounds, starting at 0,0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentView.layout(0, 0, r - l, b - t);
    }


    //////////////////////////////抖动动画/////////////////////////////
    private final Runnable pointerAnimationTask = new Runnable() {
        // One shake is three shrink-to-0.9 pulses about the centre over 1200 ms. Its end reposts
        // this task after 3000 ms, so the pointer shakes for 1.2 s and then rests for 3 s in a
        // loop.
        @Override
        public void run() {
            if (pointerAnimation == null) {
                // Built lazily on the first run and reused after that. stopPointerAnimation
                // removes queued runs only once this exists.
                pointerAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                pointerAnimation.setInterpolator(new CycleInterpolator(3));
                pointerAnimation.setDuration(1200);
                pointerAnimation.setFillAfter(false);
                pointerAnimation.setFillBefore(true);
                pointerAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        postPointerAnimation(3000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            // When the wheel is busy, nothing starts and nothing is reposted, so the loop ends
            // here. onSpinResult restarts it.
            if(luckySpinView.isIdle()) {
                pointerView.startAnimation(pointerAnimation);
            }
        }
    };

    private void postPointerAnimation(long delay) {
        postDelayed(pointerAnimationTask, delay);
    }

    /**
     * Removes a queued shake, cancels the animation, and clears it from the pointer, so a fixed
     * scale can be applied right after.
     */
    private void stopPointerAnimation() {
        if (pointerAnimation != null) {
            removeCallbacks(pointerAnimationTask);
            pointerAnimation.cancel();
        }

        if (pointerView != null) {
            pointerView.clearAnimation();
        }
    }

    private void loadPrizeBitmaps() {
        // Eight wheel slots alternate between four distinct gift images at even indices and the
        // same image at every odd index.
        Bitmap[] prizeBitmaps = new Bitmap[8];

        prizeBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box1);
        prizeBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box6);

        prizeBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box2);
        prizeBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box6);

        prizeBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box3);
        prizeBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box6);

        prizeBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box4);
        prizeBitmaps[7] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box6);

        luckySpinView.setupPrizes(prizeBitmaps);
    }


    /**
     * Works as a toggle: a tap while the intro is showing only dismisses it.
     */
    public void showStageIntro() {

        if(stageIntroPopup != null && stageIntroPopup.isShowing()) {
            stageIntroPopup.dismiss();
            return;
        }

        final PopupWindow popupWindow = new PopupWindow(this);
        // Focusable and outside-touchable popup. The empty BitmapDrawable background is what lets
        // outside touches dismiss it on older platform versions.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        final View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_rewad_stage_intro, null);
        popupView.setBackgroundResource(R.drawable.lottery_stage_reward_popup_noarrow);

        TextView text = (TextView) popupView.findViewById(R.id.tv_lottery_reward_intro);
        text.setText(R.string.lottery_stage_intro);

        // Measures with the largest size a MeasureSpec can hold, which leaves the popup content
        // effectively unbounded.
        popupView.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        final int[] location = new int[2];
        // The icon position is read before showing. The popup first appears at 0,0 and is moved
        // once its real size is known.
        stageAskIcon.getLocationInWindow(location);
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so the reposition runs on the first layout pass only.
                ViewTreeUtils.removeOnGlobalLayoutListener(popupView, this);
                if (stageIntroPopup != null) {
                    final int popupHeight = popupView.getHeight();
                    final int popupWidth = popupView.getWidth();
                    // Places the popup above the icon and to its left when there is room.
                    // Otherwise it sits 10 dp from the left. For example, an icon at x 600 with a
                    // 400 px popup gives x 200, while an icon at x 300 gives 10 dp.
                    int x = location[0] > popupWidth ? location[0] - popupWidth : DimenUtils.dp2px(10);
                    stageIntroPopup.update(x, location[1] - popupHeight, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        };
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        popupWindow.showAtLocation((View) stageAskIcon.getParent(), Gravity.NO_GRAVITY, 0, 0);
        panda.keyboard.emoji.commercial.utils.LotteryStageReport.reportPopupShow("1");
        // Assigned after showAtLocation. The layout callback runs later and so finds this popup in
        // the field.
        stageIntroPopup = popupWindow;
    }


    /**
     * Unlike the intro, this always shows a new popup after dismissing any that is open. The given
     * value is shown as a count and as a highlighted USD amount.
     */
    public void showCmbPopup(final View anchorView, int value) {
        if(cmbPopup != null && cmbPopup.isShowing()) {
            cmbPopup.dismiss();
        }

        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        final View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_rewad_stage_intro_two, null);


        FontTextView cmbTxt = (FontTextView) popupView.findViewById(R.id.available_cmb_count);
        cmbTxt.setText(String.valueOf(value));

        TextView usdText = (TextView) popupView.findViewById(R.id.available_cmb_usb);
        CharSequence usdTip = HighlightTextUtils.getHighlightText(getContext(), R.string.count_to_usb,
                CoinFormatUtils.formatUsd(value), 1.0f, 0xfffff363);
        usdText.setText(usdTip);

        popupView.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));

        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        final int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeUtils.removeOnGlobalLayoutListener(popupView, this);
                if (cmbPopup != null) {
                    final int popupHeight = popupView.getHeight();
                    final int popupWidth = popupView.getWidth();
                    // Centres the popup over the anchor and places it above. For example, an
                    // anchor at x 500 that is 100 wide, with a 300 px popup, gives 500 − 150 + 50
                    // = 400, so both centres are at 550.
                    cmbPopup.update(location[0] - popupWidth / 2 + anchorView.getWidth() / 2,
                            location[1] - popupHeight, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        };
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        popupWindow.showAtLocation((View) anchorView.getParent(), Gravity.NO_GRAVITY, 0, 0);
        panda.keyboard.emoji.commercial.utils.LotteryStageReport.reportPopupShow("2");
        cmbPopup = popupWindow;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(hasWindowFocus) {
            UserInfo userInfo = EarnCoinManager.getInstance().getUserInfo();
            if (userInfo != null) {
                availableCmbUsd.setText("US " + CoinFormatUtils.formatUsd(userInfo.availableCMB));
                TextAnimUtils.animateNumberChange(availableCmbCount,availableCmbCount.getText(),String.valueOf(userInfo.availableCMB));
            }
        }
    }
}
