/*
 * Shows one news page in a web view with pull-to-refresh, restyles it for day or night mode after
 * each load, and runs a reading-reward flow when reward info arrives with the launch extras. Page
 * callbacks from KWebView set the visible flag. Touches, resume and finished loads start a
 * RewardTimer, whose completion claims coin task 4 through CoinServiceManager. The claim result
 * comes back through RewardTaskCallback and ActivityHandler into onRewardTaskDone, which counts
 * successes and stops the timer after two per URL. Analytics events are reported along the way,
 * and finish() returns whether the reward icon is lit.
 */
package panda.keyboard.emoji.search.news;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.keyboard.utils.BaseUtil;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.utils.WeakOwnerHandler;
import com.telbenex.common.http.net.NetworkStatus;
import com.telbenex.keyboard.ColorUtils;
import com.telbenex.keyboard.commonutils.ActivityUtils;
import com.telbenex.keyboard.commonutils.ContextHolder;
import com.telbenex.keyboard.commonutils.DimenUtils;
import com.telbenex.keyboard.commonutils.DrawableUtils;
import com.telbenex.keyboard.commonutils.NetworkUtils;
import com.telbenex.keyboard.commonutils.settings.KeyboardSettings;
import com.telbenex.keyboard.util.TintUtils;
import com.telbenex.keyboard.view.KWebView;
import com.telbenex.keyboard.view.ToastUtils;
import com.cm.kinfoc.userbehavior.UserBehaviorReporter;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import font.support.text.util.FontContextWrapper;
import io.reactivex.functions.Consumer;
import panda.keyboard.emoji.commercial.RewardsBaseActivity;
import panda.keyboard.emoji.commercial.earncoin.NewsReadStepRewardActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.CoinServiceManager;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.aidl.RewardInfo;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.earncoin.widget.NewsRewardSuccessView;
import panda.keyboard.emoji.news.NewsManager;
import panda.keyboard.emoji.search.widget.NewsRewardEntry;

/**
 * The activity is its own click, refresh, scroll-check and web-view callback target, so the
 * listener registrations in onCreate pass this.
 */
public class NewsDetailActivity extends RewardsBaseActivity implements DialogInterface.OnDismissListener, SwipeRefreshLayout.OnChildScrollUpCallback,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, KWebView.WebViewUiCallback {

    SwipeRefreshLayout refreshLayout;
    KWebView webView;
    View backButton;
    TextView titleView;
    String url;
    View closeButton;
    /**
     * True until the first onPageFinished, and used to tell first loads ("1") from later ones
     * ("2") in refresh reports.
     */
    AtomicBoolean isFirstLoad = new AtomicBoolean(true);
    /**
     * Set by onLoadError, not by onRefresh. The next visible onPageFinished reports action "3" and
     * clears it.
     */
    AtomicBoolean isUserRefreshing = new AtomicBoolean(false);
    private NewsRewardEntry rewardEntry;
    private RewardInfo rewardInfo;
    private View rewardPopupMask;
    private PopupWindow rewardPopup;
    private ImageView rewardIcon;
    /**
     * Stays null when no reward info was passed, and every timer helper checks for null.
     */
    private RewardTimer rewardTimer;
    /**
     * Successful claims for the current URL. At 2 the timer is stopped and refused. onPageStarted
     * resets it on a new URL, and onDestroy resets it too.
     */
    private AtomicInteger rewardTaskCount = new AtomicInteger(0);
    /**
     * Copied from onPageFinished and cleared in onPageStarted; the timer only starts while it is
     * true.
     */
    private boolean isVisible;

    private NewsManager.NewsThemeColors newsTheme;
    /**
     * True from claimReward until onRewardTaskDone, so touches don't restart the timer while a
     * claim is in flight.
     */
    private AtomicBoolean isRewardPending = new AtomicBoolean(false);
    /**
     * Set in onStart and read in onStop to compute how long the page stayed on screen.
     */
    private long startElapsedTime;
    /**
     * Carries claim results back to this activity without RewardTaskCallback holding it directly.
     */
    private ActivityHandler activityHandler;
    /**
     * Shown when a page starts and hidden 500 ms after the injected script has run.
     */
    private View webViewMask;

    /**
     * Returns without launching when extras lack a non-empty "url". With null extras the activity
     * is started with no extras at all.
     */
    public static final void start(Context context, Bundle extras) {
        Intent i = new Intent(context, NewsDetailActivity.class);
        boolean external = false;
        if (extras != null) {
            String url = null;
            if (extras.containsKey("url")) {
                url = extras.getString("url");
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (extras.containsKey("external")) {
                external = extras.getBoolean("external");
            }
            i.putExtras(extras);

            // FLAG_ACTIVITY_NEW_TASK is what lets a non-activity context, such as a service, start
            // an activity.
            if (external) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // When set, the launch uses request code 4112 from the activity found behind context,
            // so the caller gets the "showRedDot" result from finish(). If no activity is found,
            // nothing is launched.
            boolean needCallback = extras.getBoolean("need_calback");
            if (needCallback) {
                Activity activity = ActivityUtils.findActivity(context);
                if (activity != null) {
                    activity.startActivityForResult(i, 4112);
                }
                return;
            }
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout resolves the day or night
        // attribute values.
        if (KeyboardSettings.getInstance().isDayMode()) {
            setTheme(R.style.NewsDayTheme);
        } else {
            setTheme(R.style.NewsNightTheme);
        }

        newsTheme = NewsManager.getInstance().getThemeColors();

        setContentView(R.layout.activity_news_details);

        activityHandler = new ActivityHandler(this);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Finishes before any view is looked up. Because of this, rewardIcon stays null and
            // finish() returns false for "showRedDot".
            if (!intent.getExtras().containsKey("url")) {
                finish();
                return;
            }
            url = intent.getExtras().getString("url");
            String inlet = "";
            if (intent.getExtras().containsKey("inlet")) {
                inlet = intent.getExtras().getString("inlet");
            }
            // Reward info overrides the inlet value to "4" for the show report. initRewardEntry
            // later needs rewardInfo to be set here.
            if (intent.getExtras().containsKey("user_info")) {
                rewardInfo = intent.getExtras().getParcelable("user_info");
                inlet = "4";
            }
            UserBehaviorReporter.getInstance().report(false, "cminput_news_detail_show", "action", inlet);

        }

        webViewMask = getViewFinder().findView(R.id.web_view_mask);

        backButton = getViewFinder().findView(R.id.news_back);
        backButton.setOnClickListener(this);

        rewardIcon = (ImageView) getViewFinder().findView(R.id.news_reward_list_entry);
        // False marks the unlit icon. isRewardIconActive and finish() read this tag.
        rewardIcon.setTag(false);
        Resources.Theme theme = getTheme();
        TypedValue textColor = new TypedValue();
        theme.resolveAttribute(R.attr.news_title_color, textColor, true);
        int textColorInt = ContextCompat.getColor(this, textColor.resourceId);
        // The drawable is mutated before tinting so the tint doesn't spread to other users of the
        // same drawable state.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.icon_reward_day_normal)).mutate();
        DrawableCompat.setTint(icon, textColorInt);
        rewardIcon.setImageDrawable(icon);

        rewardIcon.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) getViewFinder().findView(R.id.refresh_layout);
        refreshLayout.setOnChildScrollUpCallback(this);
        refreshLayout.setOnRefreshListener(this);

        closeButton = getViewFinder().findView(R.id.news_close);
        closeButton.setOnClickListener(this);

        // onCreate already runs on the UI thread, so this shows the spinner right away.
        // onPageFinished clears it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        webView = (KWebView) getViewFinder().findView(R.id.web_view);
        webView.setWebViewUiCallback(this);
        // Every touch restarts the reward timer unless a claim is pending. Returning false leaves
        // the event to the web view, so scrolling still works.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRewardPending.get()) {
                    return false;
                }
                startRewardTimer();
                return false;
            }
        });
        // Must run after rewardInfo is read and rewardIcon is found above, because both are used
        // inside.
        initRewardEntry();
        titleView = (TextView) getViewFinder().findView(R.id.news_title);
        // Hidden, although onReceivedTitle still keeps its text current.
        titleView.setVisibility(View.GONE);
        webView.loadUrl(url);

        TypedValue color = new TypedValue();
        theme.resolveAttribute(R.attr.news_title_color, color, true);
        refreshLayout.setColorSchemeColors(getResources().getColor(color.resourceId));

        theme.resolveAttribute(R.attr.news_background_color, color, true);
        int bgColor = getResources().getColor(color.resourceId);
        // Only night mode passes the background through ColorUtils.darken with 0.8 for the spinner
        // disc; day mode uses it unchanged.
        int progressBgColor = KeyboardSettings.getInstance().isDayMode() ? bgColor : ColorUtils.darken(bgColor, 0.8f);
        refreshLayout.setProgressBackgroundColorSchemeColor(progressBgColor);
        setStatusBarTheme();
    }

    private void initRewardEntry() {
        rewardEntry = (NewsRewardEntry) getViewFinder().findView(R.id.earn_coin_entry);
        // Without reward info, rewardTimer stays null. The timer methods then do nothing, and
        // the reward icon and entry stay hidden.
        if (rewardInfo == null) {
            rewardEntry.setVisibility(View.GONE);
            rewardIcon.setVisibility(View.GONE);
            return;
        }
        // The mask consumes every touch by returning true, so views under it get none while the
        // popup shows.
        rewardPopupMask = getViewFinder().findView(R.id.earn_coin_popup_mask);
        rewardPopupMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rewardEntry.setVisibility(View.VISIBLE);
        rewardEntry.setOnClickListener(this);
        // Progress fills the entry. On completion the entry is pinned at 1 and task 4 is claimed.
        rewardTimer = new RewardTimer(new RewardTimer.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                rewardEntry.setProgress(progress);
            }

            @Override
            public void onComplete() {
                rewardEntry.setProgress(1f);
                startRewardTask();
            }
        });
        // Lights the icon when any ladder is claimable; no error handler is passed. Example:
        // ladders with canGetReward false, true, false stop at the second and light the icon.
        loadRewardModel(4, new Consumer<RewardModel>() {
            @Override
            public void accept(RewardModel rewardModel) throws Exception {
                if (rewardModel == null || rewardModel.data == null) {
                    return;
                }

                boolean canGetReward = false;
                List<RewardModel.DataModel.LaddersInfoModel> laddersInfo = rewardModel.data.laddersInfo;

                if (laddersInfo != null && laddersInfo.size() > 0) {
                    for (RewardModel.DataModel.LaddersInfoModel ladder : laddersInfo) {
                        // The assignment takes each ladder's flag and breaks on the first true. If
                        // every ladder is false, canGetReward ends false.
                        if (canGetReward = ladder.canGetReward) {
                            break;
                        }
                    }
                }

                if (canGetReward) {
                    lightUpRewardIcon();
                }
            }
        }, null);
    }

    /**
     * Swaps in the trigger drawable and sets the tag to true; this tag is what finish() reports as
     * "showRedDot".
     */
    private void lightUpRewardIcon() {
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.icon_reward_day_trigger);
        if (rewardIcon != null) {
            rewardIcon.setImageDrawable(icon);
            rewardIcon.setTag(true);
        }
        UserBehaviorReporter.getInstance().report(false, "cminput_earn_news_level_light","action", "1" );
    }


    /**
     * When task 4 is unavailable, it returns without marking a claim as pending.
     */
    private void startRewardTask() {
        if (!CoinServiceManager.getInstance().isTaskAvailable(4)) {
            return;
        }
        isRewardPending.set(true);
        // The callback gets only the handler, so it reaches this activity through the handler's
        // owner.
        CoinServiceManager.getInstance().claimReward(4, new RewardTaskCallback(activityHandler));
    }

    @Override
    protected void onResume() {
        super.onResume();

        startRewardTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Needs reward info from the launch extras, window focus, and the stored setting. The
        // setting is cleared on the first focus change whether or not the popup opened, so it
        // opens at most once.
        if (rewardInfo != null && hasFocus && KeyboardSettings.getInstance().shouldShowNewsRewardPopup()) {
            showRewardPopup();
        }

        KeyboardSettings.getInstance().setShowNewsRewardPopup(false);
    }

    /**
     * Called from RewardTaskCallback's posted runnables. The timer is reset on success and failure
     * alike, so the next reading period starts from zero.
     */
    public void onRewardTaskDone(boolean succeed) {
        if (rewardTimer != null) {
            rewardTimer.reset();
        }

        isRewardPending.set(false);
        if (succeed) {
            rewardTaskCount.addAndGet(1);

            Intent i = new Intent();
            i.setAction("panda.com.ladder.task.complete");
            sendBroadcast(i);
        }

        // Example: the second success raises the count to 2. The timer stops, and startRewardTimer
        // refuses to start it until onPageStarted sees a new URL.
        if (rewardTaskCount.get() >= 2) {
            stopRewardTimer();
        }
    }

    /**
     * Needs fewer than two successes, a visible page and an existing timer, so it does nothing
     * without reward info.
     */
    private void startRewardTimer() {
        if (rewardTaskCount.get() >= 2) {
            return;
        }
        if (isVisible && rewardTimer != null) {
            rewardTimer.start();
        }
    }

    private void stopRewardTimer() {
        if (rewardTimer != null) {
            rewardTimer.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so reading time only counts while the activity is in the
        // foreground.
        stopRewardTimer();
    }

    /**
     * Status bar colouring exists only from Lollipop on, so older versions keep the default.
     */
    private void setStatusBarTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue color = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, color, true);
            getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(color.resourceId), 0.8f));
        }
    }

    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        // Pull-to-refresh starts only when the page is scrolled to its top (scrollY 0). Otherwise
        // the gesture scrolls the page.
        return webView.getScrollY() > 0;
    }

    @Override
    public void onRefresh() {
        // The spinner already showing from the pull is cleared in onPageFinished.
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onClick(View v) {
        // Back walks the web history first and finishes only when there is none.
        if (v.getId() == R.id.news_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.earn_coin_entry) {
            showRewardPopup();
        } else if (v.getId() == R.id.news_close) {
            finish();
        } else if (v.getId() == R.id.news_reward_list_entry) {
            // Without a network it returns silently before the report. The second check below
            // shows a toast instead.
            if (!NetworkUtils.isAvailable()) {
                return;
            }
            // action_time is "2" when the icon is lit and "1" otherwise.
            UserBehaviorReporter.getInstance().report(false, "cminput_earn_news_level","source", "2", "action_time", isRewardIconActive() ? "2" : "1" );

            if (!NetworkStatus.isConnected(this)) {
                ToastUtils.show(R.string.network_error_wait_retry,Toast.LENGTH_SHORT);
                return;
            }

            // On a result, it resets the icon to unlit, then opens the step-reward screen. A null
            // model or an error shows the retry toast.
            loadRewardModel(4, new Consumer<RewardModel>() {
                @Override
                public void accept(RewardModel rewardModel) throws Exception {
                    resetRewardIcon();
                    if (rewardModel != null) {
                        NewsReadStepRewardActivity.start(NewsDetailActivity.this, rewardModel);
                    } else {
                        ToastUtils.show(R.string.network_error_wait_retry,Toast.LENGTH_SHORT);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ToastUtils.show(R.string.network_error_wait_retry,Toast.LENGTH_SHORT);
                }
            }, true);
        }
    }

    /**
     * Returns false when there is no icon or its tag is not a Boolean.
     */
    boolean isRewardIconActive() {
        boolean res = false;
        if (rewardIcon != null && rewardIcon.getTag() instanceof Boolean) {
            res = (boolean) rewardIcon.getTag();
        }
        return res;
    }

    /**
     * Unlike onCreate, which tints with the theme's news_title_color, this applies NewsManager's
     * primaryColor as an SRC_IN colour filter.
     */
    private void resetRewardIcon() {
        if (rewardIcon != null) {
            NewsManager.NewsThemeColors colors = NewsManager.getInstance().getThemeColors();
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.icon_reward_day_normal);
            icon.setColorFilter(new PorterDuffColorFilter(colors.primaryColor, PorterDuff.Mode.SRC_IN));
            rewardIcon.setImageDrawable(icon);
            rewardIcon.setTag(false);
        }
    }

    @Override
    public void onPageFinished(boolean isVisible) {
        this.isVisible = isVisible;
        if (isVisible) {
            startRewardTimer();

            // inject the night style rules and the day()/night() switches into the page
            runJavascript("//追加css样式\n" +
                    "var doc = document;\n" +
                    "var body = doc.querySelector('body');\n" +
                    "var $style = doc.createElement('style'),\n" +
                    "\t$stylestr = '#root.night .item-wrapper{border-top: #2a2a2a solid 1px;} #root.night .story-mobile-container .label {border-top:0;} #root.night .story-mobile-container .comment-item {box-shadow: none} #root.night .feed-card {border-radius:0;} #root.night article, #root.night .comment-item, #root.night .comment-container, #root.night .recommend-section header, #root.night .recommend-section .feed-card {background: #0D112B!important;} #root.night .content, #root.night .publish-time, #root.night .author-name, #root.night .recommend-section .feed-card, #root.night .recommend-section header, #root.night article p, #root.night article h1, #root.night article div, #root.night article figcaption {color:#fff!important;}';\n" +
                    "$style.type = 'text/css';\n" +
                    "$style.innerHTML = $stylestr;\n" +
                    "body.appendChild($style);\n" +
                    "function night() {\n" +
                    "\tdoc.querySelector('#root').setAttribute('class', 'night')\n" +
                    "}\n" +
                    "\n" +
                    "function day() {\n" +
                    "\tdoc.querySelector('#root').setAttribute('class', '')\n" +
                    "}");
            // The mode is read on every finished page, so a reload picks up a setting changed
            // meanwhile.
            if (KeyboardSettings.getInstance().isDayMode()) {
                runJavascript("day()");
            } else {
                runJavascript("night()");
            }
            // A load error just before sets the flag, so this success reports action "3" and
            // clears it.
            if (isUserRefreshing.get()) {
                isUserRefreshing.set(false);
                UserBehaviorReporter.getInstance().report(false, "cminput_news_refresh", "action", "3", "position", "2", "result", "1");
            } else {
                UserBehaviorReporter.getInstance().report(false, "cminput_news_refresh", "action", isFirstLoad.get() ? "1" : "2", "position", "2", "result", "1");
            }
        }
        // Cleared even for an invisible finish, so later loads report as repeats.
        isFirstLoad.set(false);

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * From KitKat on, the script runs asynchronously and the mask is hidden after its callback.
     * Older versions use loadUrl with a "javascript:" prefix and schedule the hide at once.
     */
    private void runJavascript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    hideWebViewMaskDelayed();
                }
            });
        } else {
            webView.loadUrl("javascript:" + script);
            hideWebViewMaskDelayed();
        }
    }

    @Override
    public void onPageStarted(String url) {
        isVisible = false;
        stopRewardTimer();
        // A pull already shows the spinner, so it is set only when it is not.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        showWebViewMask();
        // A new URL resets the success count, allowing two more rewards for that page.
        if (!this.url.equals(url)) {
            this.url = url;
            rewardTaskCount.set(0);
        }
    }

    private void showWebViewMask() {
        if (webViewMask.getVisibility() != View.VISIBLE) {
            webViewMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each injected script schedules its own hide, so one finished page posts three of them. The
     * check inside makes the later ones do nothing.
     */
    private void hideWebViewMaskDelayed() {
        if (webViewMask != null) {
            webViewMask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webViewMask.getVisibility() == View.VISIBLE) {
                        webViewMask.setVisibility(View.GONE);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onLoadError() {
        if (isUserRefreshing.get()) {
            UserBehaviorReporter.getInstance().report(false, "cminput_news_refresh", "action", "3", "position", "2", "result", "2");
        } else {
            isUserRefreshing.set(true);
            UserBehaviorReporter.getInstance().report(false, "cminput_news_refresh", "action", isFirstLoad.get() ? "1" : "2", "position", "2", "result", "2");
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    @Override
    public void onPageCommitVisible() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        UserBehaviorReporter.getInstance().report(false, "cminput_news_detail_click", "url", url);
        return false;
    }

    @Override
    public void showCloseButton() {
        // show close button
        if (closeButton != null && closeButton.getVisibility() != View.VISIBLE) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCloseButton() {
        // hide close button
        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the reward popup, then goes back in web history. Only after that does
        // super lead on to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rewardPopup != null && rewardPopup.isShowing()) {
                rewardPopup.dismiss();
                return true;
            }
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the
        // duration is not skewed by clock edits.
        startElapsedTime = SystemClock.elapsedRealtime();
        super.onStart();
    }

    @Override
    protected void onStop() {
        long now = SystemClock.elapsedRealtime();
        // Whole seconds, truncated. Example: 125,400 ms on screen reports "125".
        long diff = TimeUnit.MILLISECONDS.toSeconds(now - startElapsedTime);
        UserBehaviorReporter.getInstance().report(false, "cminput_news_time", "action", String.valueOf(diff));

        // The reward-list report is sent only while NewsManager holds reward info, and it reuses
        // the same duration.
        if (NewsManager.getInstance().getRewardInfo() != null) {
            UserBehaviorReporter.getInstance().report(false, "cminput_earn_news_list_enter", "action", String.valueOf(9), "tab", String.valueOf(100), "result", String.valueOf(100), "stay_time", String.valueOf(diff));
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Callbacks are detached before release so the web view makes no UI calls into this
        // destroyed activity.
        rewardTaskCount.set(0);
        if (webView != null) {
            webView.setWebViewUiCallback(null);
            webView.release();
        }
        stopRewardTimer();
        if (rewardTimer != null) {
            // The timer listener is cleared so a late tick can't reach rewardEntry.
            rewardTimer.setListener( null);
        }
        rewardTimer = null;
        if (activityHandler != null) {
            // Drops runnables posted by RewardTaskCallback that haven't run yet.
            activityHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Acts as a toggle: a second click closes the open popup. It reads NewsManager's reward info,
     * not the rewardInfo field, so totals refreshed after a claim show up here.
     */
    private void showRewardPopup() {
        if (rewardPopup != null && rewardPopup.isShowing()) {
            rewardPopup.dismiss();
            return;
        }
        RewardInfo ri = NewsManager.getInstance().getRewardInfo();
        if (ri == null || ri.userInfo == null) {
            return;
        }
        // The mask is shown before the popup and hidden by the dismiss listener below, on any
        // dismiss path.
        rewardPopupMask.setVisibility(View.VISIBLE);

        // The window is created once and reused, but a new content view is inflated on every show.
        if (rewardPopup == null) {
            rewardPopup = new PopupWindow(this) {
                @Override
                public void dismiss() {
                    super.dismiss();
                }
            };

            rewardPopup.setTouchable(true);
            rewardPopup.setOutsideTouchable(true);
            rewardPopup.setSplitTouchEnabled(true);
        }
        // Focusable, so the popup takes key focus while it shows.
        rewardPopup.setFocusable(true);


        LayoutInflater inflater = LayoutInflater.from(this);
        final View popupView = inflater.inflate(R.layout.popup_news_read_reward, null);

        ImageView closeView = ((ImageView) popupView.findViewById(R.id.news_reward_intro_close));
        int padding = DimenUtils.dpToPx(10.0F);
        // Adds 10 dp on every side of the small close icon's touch area.
        BaseUtil.expandTouchArea(closeView, padding, padding, padding, padding);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardPopup != null) {
                    rewardPopup.dismiss();
                }
            }
        });


        TextView todayCoin = (TextView) popupView.findViewById(R.id.tv_news_today_coin_count);
        todayCoin.setText(formatCoinCount(ri.userInfo.todayEarnd));

        TextView accumulateCoin = (TextView) popupView.findViewById(R.id.tv_news_accumulate_coin_count);
        accumulateCoin.setText(formatCoinCount(ri.userInfo.availableCMB));

        TextView readDescTV = (TextView) popupView.findViewById(R.id.tv_news_reward_desc_content);
        // With zero or fewer coins, the layout's own description text stays.
        if (ri.taskWinCoins > 0) {
            readDescTV.setText(String.format(getString(R.string.news_reward_popup_intro), ""+ri.taskWinCoins));
        }

        // Only day mode recolours the popup from NewsManager's theme colours. Night mode keeps the
        // layout's colours.
        if (KeyboardSettings.getInstance().isDayMode()) {
            Drawable whiteBg = getResources().getDrawable(R.drawable.news_excite_tips_bg_dark);
            whiteBg = TintUtils.tint(whiteBg, NewsManager.getInstance().getThemeColors().backgroundColor);
            DrawableUtils.setBackground(popupView, whiteBg);

            int darkTextColor = NewsManager.getInstance().getThemeColors().primaryColor;
            int lightTextColor = NewsManager.getInstance().getThemeColors().secondaryColor;

            todayCoin.setTextColor(darkTextColor);
            accumulateCoin.setTextColor(darkTextColor);
            ((TextView)popupView.findViewById(R.id.tv_news_today_reward)).setTextColor(darkTextColor);
            ((TextView)popupView.findViewById(R.id.tv_news_today_accumulate)).setTextColor(darkTextColor);
            ((TextView)popupView.findViewById(R.id.tv_news_reward_desc_title)).setTextColor(darkTextColor);

            readDescTV.setTextColor(lightTextColor);
            ((TextView)popupView.findViewById(R.id.tv_news_reward_desc_content2)).setTextColor(lightTextColor);

            popupView.findViewById(R.id.divider_news_today).setBackgroundResource(R.color.news_reward_divider_day);
            popupView.findViewById(R.id.divider_news_accumulate).setBackgroundResource(R.color.news_reward_divider_day);

            closeView.setColorFilter(lightTextColor);
        }

        // (1 << 30) - 1 = 1073741823 is the largest size a MeasureSpec can hold, so the content
        // measures at its natural size.
        popupView.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));

        rewardPopup.setContentView(popupView);

        rewardPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        rewardPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Background transparent for show animation
        rewardPopup.setBackgroundDrawable(new BitmapDrawable());

        // The entry's window position is taken now and used by the pre-draw listener below.
        final int[] location = new int[2];
        rewardEntry.getLocationInWindow(location);
        // Runs once, on the first pre-draw, when the popup has its real size. Example: entry at
        // x=800 and a popup 600 wide gives x=200; entry at x=400 gives 25 dp. The y value puts the
        // popup's bottom at the entry's top, so 1500 − 400 = 1100.
        popupView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw() {
                popupView.getViewTreeObserver().removeOnPreDrawListener(this);

                if (rewardPopup != null) {
                    int popupHeight = popupView.getHeight();
                    int popupWidth = popupView.getWidth();
                    int xPos = location[0] > popupWidth ? location[0] - popupWidth : DimenUtils.dpToPx(25.0F);
                    rewardPopup.update(xPos, location[1] - popupHeight, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                return true;
            }
        });

        // Shown at 0,0 first; the pre-draw listener then moves it into place.
        rewardPopup.showAtLocation((View)rewardEntry.getParent(), Gravity.NO_GRAVITY, 0, 0);
        rewardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rewardPopupMask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Groups thousands by the default locale. Example: 1234567 becomes "1,234,567" in an English
     * locale. If formatting throws, the plain number string is returned.
     */
    private String formatCoinCount(int coinCount) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        String res = "" + coinCount;
        try {
            res = decimalFormat.format(coinCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before the activity uses it, so FontContextWrapper applies
        // to every view this activity inflates.
        super.attachBaseContext(new FontContextWrapper(newBase));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
    /**
     * Used after a claim to light or reset the icon from fresh ladder data.
     */
    private void updateRewardIcon(boolean canGetReward) {
        if (canGetReward) {
            lightUpRewardIcon();
        } else {
            resetRewardIcon();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Every path that finishes, including the close button and the early return in onCreate,
        // reports whether the icon is lit. rewardIcon is null on the early path, which gives
        // false.
        Intent intent = new Intent();
        intent.putExtra("showRedDot", rewardIcon != null ? (boolean) rewardIcon.getTag() : false);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Static, so the claim callback never holds the activity. It keeps only the handler and
     * reaches the activity via getOwner.
     */
    static final class RewardTaskCallback extends CoinServiceManager.RewardClaimCallback {
        private final ActivityHandler activityHandler;

        private RewardTaskCallback(ActivityHandler activityHandler) {
            this.activityHandler = activityHandler;
        }

        @Override
        public void onRewardSuccess() {
            // Asks NewsManager to refresh its reward info, which showRewardPopup reads for the
            // totals.
            NewsManager.getInstance().refreshRewardInfo();
            // When no completed task is returned, nothing is posted.
            final EarnTask task = CoinServiceManager.getInstance().getCompletedTask();

            if (task != null) {
                activityHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast uses the context from ContextHolder and is shown before the
                        // owner check, so it appears even when the activity is gone.
                        showRewardToast(task.coins);
                        final NewsDetailActivity activity = activityHandler.getOwner();
                        if (activity == null) {
                            return;
                        }
                        activity.onRewardTaskDone(true);
                        // Reloads ladder data so the icon lights when another ladder is claimable
                        // and resets otherwise; same first-true scan as initRewardEntry.
                        activity.loadRewardModel(4, new Consumer<RewardModel>() {
                            @Override
                            public void accept(RewardModel rewardModel) throws Exception {
                                boolean canGetReward = false;
                                List<RewardModel.DataModel.LaddersInfoModel> laddersInfo = rewardModel.data.laddersInfo;

                                if (laddersInfo != null && laddersInfo.size() > 0) {
                                    for (RewardModel.DataModel.LaddersInfoModel ladder : laddersInfo) {
                                        if (canGetReward = ladder.canGetReward) {
                                            break;
                                        }
                                    }
                                }
                                activity.updateRewardIcon(canGetReward);
                            }
                        }, null);
                    }
                });
            }
        }

        @Override
        public void onRewardFailed(int errorCode) {
            activityHandler.post(new Runnable() {
                @Override
                public void run() {
                    NewsDetailActivity activity = activityHandler.getOwner();
                    if (activity != null) {
                        activity.onRewardTaskDone(false);
                    }
                }
            });
        }

        /**
         * Shows the coin count in a custom view inside a short, vertically centred toast, then
         * reports the coins shown.
         */
        private void showRewardToast(final int readWinCoins) {
            Context context = ContextHolder.getInstance().getContext();
            NewsRewardSuccessView read = new NewsRewardSuccessView(context);
            read.setWinCoinCount(readWinCoins);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(read);
            toast.show();
            UserBehaviorReporter.getInstance().report(false, "cminput_earn_task_coins_show", "task", "4", "coins", "0", "coin", "" + readWinCoins);
        }
    }

    /**
     * Holds the activity through WeakOwnerHandler; callers check getOwner for null before touching
     * the activity.
     */
    public static final class ActivityHandler extends WeakOwnerHandler<NewsDetailActivity> {

        public ActivityHandler(@Nonnull NewsDetailActivity activity) {
            super(activity);
        }

    }
}
