/*
 * Shows the news-reading ladder of step rewards with a countdown to the ladder's reset, and lets
 * the user claim each step's coins. onCreate reads the RewardModel that start() packed into the
 * intent, binds it to a RewardAdapter, starts the countdown and registers a receiver for
 * task-complete broadcasts. A claim goes from onRewardClick to the server, then to showCoinsPanel
 * and playRewardAnimations, and ends with hideCoinsPanel plus markLadderClaimed. The claimed
 * ladder is handed between these steps as the tag of congratulationText. Both the countdown
 * reaching zero and the broadcast call fetchRewardData, which refreshes the adapter and restarts
 * the countdown.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.telbenex.common.http.HttpModels;
import com.telbenex.keyboard.commonutils.BaseBroadcastReceiver;
import com.telbenex.keyboard.commonutils.DimenUtils;
import com.telbenex.keyboard.commonutils.DrawableUtils;
import com.telbenex.keyboard.commonutils.LogUtils;
import com.telbenex.keyboard.util.CoinFormatUtils;
import com.telbenex.keyboard.view.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import panda.earn.coin.res.R;
import panda.keyboard.emoji.commercial.RewardsBaseActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.CoinServiceManager;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.earncoin.widget.VerticalListLinearLayout;

/**
 * Read News step task
 */
public class NewsReadStepRewardActivity extends RewardsBaseActivity implements View.OnClickListener, Runnable, RewardAdapter.OnRewardClickListener {

    // ladder list view container
    View rewardListContainer;
    // close button
    View closeButton;
    // reward list view
    VerticalListLinearLayout rewardList;
    /**
     * Shows the remaining ladder time as hh:mm:ss; its base holds a count of seconds, not a clock
     * time.
     */
    Chronometer countDownTimer;
    /**
     * Panel with the coin animation and claim texts; its alpha above 0 is how onBackPressed tells
     * that the panel is open.
     */
    View coinsContainer;
    ImageView coinGlow;
    LottieAnimationView coinAnimationView;

    ImageView bonusCoinsBg;

    /**
     * Besides showing the claimed coin count, carries the claimed ladder as its tag so
     * markLadderClaimed can find it later.
     */
    TextView congratulationText;
    TextView coinUsdText;
    /**
     * Claim-confirm button; tapping it closes the coins panel and marks the tagged ladder as
     * claimed.
     */
    TextView receiveButton;
    // elapsed seconds for count down timer
    AtomicLong elapsedSeconds = new AtomicLong(0);
    // the adapter for ladder task list
    RewardAdapter adapter;
    // is os api <16
    AtomicBoolean isOldSdk = new AtomicBoolean(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN);
    // receiver of broadcasts of ladder task
    RewardTaskReceiver rewardReceiver;
    // the glow's endless spin, cancelled in onDestroy
    AnimatorSet glowSpin;

    /**
     * start the activity
     */
    public static final void start(Context context, RewardModel rewardModel) {
        // Nothing starts without both a context and a model, so the activity never opens without
        // the extra it requires.
        if (context == null || rewardModel == null) {
            return ;
        }
        // The model goes under the key "reward_data", which onCreate looks up to rebuild it.
        Bundle bundle = new Bundle();
        bundle.putParcelable("reward_data", rewardModel);
        Intent intent = new Intent(context, NewsReadStepRewardActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_read_step_reward);
        // A missing extra or a model without data ends the activity right away with a retry toast,
        // before any view or receiver is set up.
        RewardModel rewardModel = null;
        // get reward
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("reward_data")) {
            rewardModel = (RewardModel) getIntent().getExtras().getParcelable("reward_data");
        }
        if (rewardModel == null || rewardModel.data == null) {
            // reward data invalid
            ToastUtils.showToast(R.string.network_error_wait_retry, Toast.LENGTH_SHORT);
            finish();
            return ;
        }
        // send show event
        UserBehaviorReporter.getInstance().reportEvent(false, "cminput_earn_news_level_show", "action", "1");

        rewardListContainer = getViewFinder().findView(R.id.news_reward_list_container);
        closeButton = getViewFinder().findView(R.id.image_close);
        closeButton.setOnClickListener(this);
        rewardList = (VerticalListLinearLayout) getViewFinder().findView(R.id.news_reward_list);
        countDownTimer = (Chronometer) getViewFinder().findView(R.id.news_reward_count_down);
        // Font file is loaded from the app assets for the countdown digits.
        countDownTimer.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Montserrat-Regular.otf"));
        // the ladder limit time
        if (rewardModel.data != null && rewardModel.data.clearTime > 0) {
            // The tick listener and the first start happen only here, and only when clearTime is
            // positive; fetchRewardData later reuses this listener by resetting the base and
            // elapsedSeconds.
            countDownTimer.setBase(rewardModel.data.clearTime);
            countDownTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // Chronometer ticks about once per second, so elapsedSeconds counts seconds
                    // since the base was last set.
                    elapsedSeconds.addAndGet(1L);
                    // Remaining seconds are base minus ticks; for example base 3725 after one tick
                    // gives diff 3724, so hour 1, minuteDiff 124, minute 2, second 4, shown as
                    // "01:02:04".
                    long diff = chronometer.getBase() - elapsedSeconds.get();
                    int hour = (int) (diff / 3600);
                    long hBase = hour * 3600;
                    long minuteDiff = diff - hBase;
                    int minute = (int) (minuteDiff) / 60;
                    long mBase = minute * 60;
                    int second = (int) (diff - hBase - mBase);
                    // Each part is zero-padded to two digits, and the result replaces the widget's
                    // own text on every tick.
                    String hh = hour < 10 ? "0" + hour : hour + "";
                    String mm = minute < 10 ? "0" + minute : minute + "";
                    String ss = second < 10 ? "0" + second : second + "";
                    countDownTimer.setText(hh + ":" + mm + ":" + ss);
                    // The refetch fires on the tick where diff is exactly 0, and the countdown
                    // stops there until new data resets the base and starts it again.
                    if (hour == 0 && minute == 0 && second == 0) {
                        countDownTimer.stop();
                        // reload ladder task list
                        fetchRewardData();
                    }
                }
            });
            countDownTimer.start();
        }
        // The adapter gets the ladder steps, this activity as the click listener for claims, and
        // the number of completed steps.
        adapter = new RewardAdapter(rewardModel.data.laddersInfo, this, rewardModel.data.completedNum);
        rewardList.setAdapter(adapter);

        coinsContainer = getViewFinder().findView(R.id.image_coins_container);
        coinGlow = (ImageView) getViewFinder().findView(R.id.iv_earn_coin_glow);
        coinAnimationView = (LottieAnimationView) getViewFinder().findView(R.id.earn_coin_animation_view);
        congratulationText = (TextView) getViewFinder().findView(R.id.tv_congrate_earn_coin);
        coinUsdText = (TextView) getViewFinder().findView(R.id.tv_earn_coin_eq_usd);
        bonusCoinsBg = (ImageView) getViewFinder().findView(R.id.btn_bonus_coins_bg);
        // The bonus background and the tip text are fixed for news rewards; only the
        // congratulation text changes per claim.
        bonusCoinsBg.setImageDrawable(ContextCompat.getDrawable(NewsReadStepRewardActivity.this, R.drawable.bg_news_read_reward));
        coinUsdText.setText(R.string.news_reward_bonus_tip);
        receiveButton = (TextView) getViewFinder().findView(R.id.image_btn_receive);
        receiveButton.setTextColor(Color.BLACK);
        // Receive button gets a cyan rounded shape with a 25dp corner radius and no stroke.
        GradientDrawable drawable = DrawableUtils.createShapeDrawable(this, Color.parseColor("#54FFFC"), 0, 0, DimenUtils.dpToPx(25f));
        ViewCompat.setBackground(receiveButton, drawable);
        receiveButton.setOnClickListener(this);

        // Initial offsets are applied once, right before the first frame, after the views have
        // been laid out.
        rewardListContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the setup runs only on the first pre-draw.
                rewardListContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                coinGlow.setTranslationY(-DimenUtils.dpToPx(55f));
                coinGlow.setScaleX(0.8f);
                coinGlow.setScaleY(0.8f);
                // Before API 16 the coin view shows a static drawable, so it is shrunk here to 20%
                // to fit.
                if (isOldSdk.get()) {
                    coinAnimationView.setScaleX(0.2f);
                    coinAnimationView.setScaleY(0.2f);
                }
                coinAnimationView.setTranslationY(-DimenUtils.dpToPx(50f));
                coinAnimationView.requestLayout();
                coinGlow.requestLayout();
                // Returning false skips this frame so the offsets take effect; 50 ms later run()
                // dims the window behind the ladder.
                rewardListContainer.postDelayed(NewsReadStepRewardActivity.this, 50);
                return false;
            }
        });
        // Registered only after the model check passed; onDestroy unregisters it only when it was
        // created.
        if (rewardReceiver == null) {
            rewardReceiver = new RewardTaskReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("panda.com.ladder.task.complete");
            registerReceiver(rewardReceiver, intentFilter);
        }
    }

    @Override
    public void run() {
        // Translucent black window background, posted from the first pre-draw; onDestroy removes
        // the callback if it is still pending.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
    }


    /**
     * fetch ladders info
     */
    private void fetchRewardData() {
        // Loads the news ladder again; the adapter and countdown change only when ret is 1, and a
        // failure only shows a toast.
        requestLadderInfo(EarnTask.CATEGORY_NEWS, new Consumer<RewardModel>() {
            @Override
            public void accept(RewardModel response) throws Exception {
                if (response.ret == 1) {
                    if (adapter != null) {
                        adapter.updateModel(response);
                    }
                    if (response.data != null) {
                        // refresh the count down timer
                        if (countDownTimer != null) {
                            // The countdown is stopped, given the new clearTime as its base and
                            // restarted with elapsedSeconds at 0, so the first tick shows
                            // clearTime minus one.
                            countDownTimer.stop();
                        }
                        countDownTimer.setBase(response.data.clearTime);
                        elapsedSeconds.set(0);
                        countDownTimer.start();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // fetch failed
                ToastUtils.showToast(R.string.network_error_wait_retry, Toast.LENGTH_SHORT);
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        // Close ends the activity; the receive button confirms a claim.
        if (v.getId() == R.id.image_close) {
            finish();
        } else if (v.getId() == R.id.image_btn_receive) {
            // clear the callback
            CoinServiceManager.getInstance().setRewardClaimCallback(null);
            // close the coins panel
            hideCoinsPanel();
            markLadderClaimed();
        }
    }

    /**
     * mark ladder as reward claimed
     */
    private void markLadderClaimed() {
        // Only a ladder tagged by a successful claim in onRewardClick can be marked; without a tag
        // nothing changes.
        if (congratulationText != null && congratulationText.getTag() instanceof RewardModel.DataModel.LaddersInfoModel) {
            RewardModel.DataModel.LaddersInfoModel ladder = (RewardModel.DataModel.LaddersInfoModel) congratulationText.getTag();
            // Flags are flipped on the shared ladder object and the adapter is redrawn, so the
            // step turns to claimed without a new fetch.
            ladder.canGetReward = false;
            ladder.alreadyGetReward = true;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // close coins panel
        if (coinsContainer != null && coinsContainer.getAlpha() > 0) {
            hideCoinsPanel();
            markLadderClaimed();
        } else {
            // close ladder
            super.onBackPressed();
        }
    }

    /**
     * hide coins
     */
    private void hideCoinsPanel() {
        // Fades the coins panel from alpha 1 to 0 in 200 ms; its scale is left as is, and
        // showCoinsPanel sets it from 0 again next time.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                // Alpha ends at exactly 0, which onBackPressed reads as the panel being closed.
                coinsContainer.setAlpha(val);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The ladder list comes back only after the fade ends, so the list and panel are
                // not shown together.
                if (rewardListContainer != null) {
                    rewardListContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    /**
     * show coins
     */
    private void showCoinsPanel() {
        // Grows the coins panel from nothing to full size and opacity in 200 ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator grow = ObjectAnimator.ofPropertyValuesHolder(coinsContainer, scaleX, scaleY, alpha);
        grow.setDuration(200);
        grow.setInterpolator(new AccelerateInterpolator());
        grow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // send click event
                UserBehaviorReporter.getInstance().reportEvent(false, "cminput_earn_news_level_click", "action", "1");
                // play animations
                playRewardAnimations();
            }
        });
        grow.start();
    }

    /**
     * play animations
     */
    private void playRewardAnimations() {
        // Before API 16 a static coin image is shown and the glow fade-in is fixed at 200 ms, one
        // fifth of 1000.
        if (isOldSdk.get()) {
            coinAnimationView.setImageDrawable(ContextCompat.getDrawable(NewsReadStepRewardActivity.this, R.drawable.earn_coin_news_detail_entry));
            this.spinAndFadeIn(1000, coinGlow);
        } else {
            // lottie animation
            coinAnimationView.setAnimation("data.json");
            coinAnimationView.setImageAssetsFolder("images/");
            // a second claim replaces the listener of the first, so the glow starts once
            coinAnimationView.removeAllAnimatorListeners();
            coinAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    LogUtils.debug("BonusGetActivity", "二级动画 - lottie - start");
                    // Glow timing follows the Lottie clip: its fade-in lasts one fifth of the
                    // clip's duration.
                    spinAndFadeIn(animation.getDuration(), coinGlow);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            coinAnimationView.playAnimation();
        }
        // Both texts rise 150 px into place while fading in, together over 500 ms.
        PropertyValuesHolder congratulationRise = PropertyValuesHolder.ofFloat("translationY", 150f, 0f);
        PropertyValuesHolder coinUsdRise = PropertyValuesHolder.ofFloat("translationY", 150f, 0f);
        PropertyValuesHolder congratulationFade = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder coinUsdFade = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        final ObjectAnimator congratulationAnimator = ObjectAnimator.ofPropertyValuesHolder(congratulationText, congratulationFade, congratulationRise);
        ObjectAnimator coinUsdAnimator = ObjectAnimator.ofPropertyValuesHolder(coinUsdText, coinUsdFade, coinUsdRise);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        // Elastic ease-out with amplitude 1.8 and period 0.5 that overshoots before settling at 1.
        // At t=0.1 it returns about 1.557, so translationY goes to 150 - 150 × 1.557 ≈ -84, above
        // the resting spot.
        set.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                if (t == 0) {
                    return 0;
                }
                if (t == 1) {
                    return 1;
                }
                float p = 0.5f;
                // Phase shift s ≈ 0.0469 makes the curve start at 0: 1.8 × sin(-4π × 0.0469) + 1 ≈
                // 1.8 × (-0.556) + 1 ≈ 0.
                float s = (float) (p / (2 * Math.PI) * Math.asin(1f / 1.8f));
                return (float) (1.8f * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / p) + 1 + 0);
            }
        });
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The texts are made visible only when the animation starts, so they are not seen
                // at full size before they rise.
                if (coinUsdText.getVisibility() != View.VISIBLE) {
                    coinUsdText.setVisibility(View.VISIBLE);
                }
                if (congratulationText.getVisibility() != View.VISIBLE) {
                    congratulationText.setVisibility(View.VISIBLE);
                }
            }
        });
        set.playTogether(congratulationAnimator, coinUsdAnimator);
        set.start();
    }

    /**
     * Fades the view in over duration/5 ms, then spins it one turn every 3500 ms without end.
     */
    private void spinAndFadeIn(long duration, View v) {

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator fadeIn = ObjectAnimator.ofPropertyValuesHolder(v, alpha);
        fadeIn.setDuration(duration / 5);
        fadeIn.setInterpolator(new AccelerateInterpolator());

        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", 0f, 360f);
        final ObjectAnimator spin = ObjectAnimator.ofPropertyValuesHolder(v, rotation);
        spin.setDuration(3500);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(ValueAnimator.INFINITE);

        // A running spin is cancelled before a new one starts, so repeated claims never stack
        // several spins on the glow.
        if (glowSpin != null) {
            glowSpin.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.playSequentially();
        set.play(spin).after(fadeIn);
        set.setTarget(v);
        set.start();
        // Kept so a later call or onDestroy can cancel the endless rotation.
        glowSpin = set;
    }

    @Override
    public void onRewardClick(final RewardModel.DataModel.LaddersInfoModel ladder) {
        // The event sends the ladder's index in the adapter, or "-1" when there is no adapter,
        // along with its coins.
        UserBehaviorReporter.getInstance().reportEvent(false, "cminput_earn_news_level_get",
                "task", adapter != null ? String.valueOf(adapter.getPosition(ladder)) : "-1",
                "coins", String.valueOf(ladder.coins));
        // Claims the step numbered ladder.num. Code 1 opens the coins panel; any other code shows
        // the server's message and keeps the list. A null result leaves the screen unchanged.
        requestLadderReward(EarnTask.CATEGORY_NEWS, ladder.num, new Consumer<HttpModels.HttpResult<String>>() {
            @Override
            public void accept(HttpModels.HttpResult<String> result) throws Exception {
                if (result != null) {
                    if (result.code == 1) {
                        congratulationText.setText(CoinFormatUtils.formatCoins(ladder.coins));
                        congratulationText.setTag(ladder);
                        // INVISIBLE hides the list but keeps its space, so the layout does not
                        // shift under the panel.
                        rewardListContainer.setVisibility(View.INVISIBLE);
                        showCoinsPanel();
                    } else {
                        rewardListContainer.setVisibility(View.VISIBLE);
                        ToastUtils.showMessage(result.message, Toast.LENGTH_SHORT);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A request failure brings the list back and shows a generic failure toast.
                rewardListContainer.setVisibility(View.VISIBLE);
                ToastUtils.showToast(R.string.ad_earned_cash_failed, Toast.LENGTH_SHORT);
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        // Each view is checked for null because onCreate may have finished before binding any of
        // them.
        if (congratulationText != null) {
            if (congratulationText.getAnimation() != null) {
                congratulationText.clearAnimation();
            }
        }
        if (coinUsdText != null) {
            if (coinUsdText.getAnimation() != null) {
                coinUsdText.clearAnimation();
            }
        }
        if (coinAnimationView != null) {
            // Lottie listeners are removed only when the animation is still running at destroy
            // time.
            if (coinAnimationView.isAnimating()) {
                coinAnimationView.cancelAnimation();
                coinAnimationView.removeAllAnimatorListeners();
                coinAnimationView.removeAllUpdateListeners();
            }
        }
        if (coinGlow != null) {
            if (coinGlow.getAnimation() != null) {
                coinGlow.clearAnimation();
            }
        }
        // The endless glow spin must be cancelled explicitly, since it repeats without end.
        if (glowSpin != null) {
            glowSpin.cancel();
        }
        if (rewardListContainer != null) {
            // Drops the delayed run() posted in the first pre-draw if it has not fired yet.
            rewardListContainer.removeCallbacks(this);
        }
        if (countDownTimer != null) {
            // Stops the countdown so no more ticks refresh the text or trigger a refetch.
            countDownTimer.stop();
        }
        if (rewardReceiver != null) {
            unregisterReceiver(rewardReceiver);
        }
        super.onDestroy();
    }

    /**
     * broadcast receiver
     */
    private class RewardTaskReceiver extends BaseBroadcastReceiver {

        @Override
        protected void onReceiveIntent(Context context, Intent intent) {
            // Only the ladder task-complete action triggers a refetch, so the ladder reflects a
            // newly finished step.
            if ("panda.com.ladder.task.complete".equals(intent.getAction())) {
                fetchRewardData();
            }
        }
    }
}
