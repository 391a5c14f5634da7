/*
 * Runs an HTML5 game in a full-screen web view, takes the final score from the page through a
 * JavaScript bridge, posts it to a task endpoint and shows a reward popup built from the reply.
 * onCreate sets the immersive window flags, initViews checks the launching intent and builds a
 * root layout holding the web view and a dimming mask, and loadGameUrl registers GameJsInterface
 * and loads the page. When the page calls onGameEnd, the score waits in pendingScore and is sent
 * by submitScore either 500 ms later, if the window has focus, or on the next onResume.
 * submitScore encodes the fields with encodeParams, sends them through TaskApi on the io scheduler
 * and handles the reply on the main thread, where showRewardPopup and buildPopupView turn the
 * reward numbers into popup rows. While the popup is showing, touches to the activity window are
 * ignored and Back dismisses the popup.
 */
package panda.keyboard.emoji.commercial.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.kinfoc.InfocChannelHelper;
import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.google.gson.JsonObject;
import com.telbenex.common.http.HttpClientFactory;
import com.telbenex.common.http.annotation.ExtraConfig;
import com.telbenex.keyboard.ColorUtils;
import com.telbenex.keyboard.commonutils.DeviceUtils;
import com.telbenex.keyboard.commonutils.DimenUtils;
import com.telbenex.keyboard.commonutils.DrawableUtils;
import com.telbenex.keyboard.commonutils.LogUtils;
import com.telbenex.keyboard.commonutils.ScreenUtils;
import com.telbenex.keyboard.commonutils.ThreadManager;
import com.telbenex.keyboard.util.CoinFormatter;
import com.telbenex.keyboard.view.CustomTextView;
import com.telbenex.keyboard.view.KWebView;
import com.telbenex.keyboard.view.ProgressWebView;
import com.telbenex.keyboard.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import panda.keyboard.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.aidl.CoinServiceManager;
import panda.keyboard.emoji.commercial.earncoin.codec.DataEncoder;
import panda.keyboard.emoji.commercial.earncoin.widget.LoadingDialog;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class H5GameActivity extends Activity implements KWebView.WebViewUiCallback {
    private FrameLayout rootLayout = null;
    private ProgressWebView webView = null;

    /**
     * Translucent overlay added above the web view; showRewardPopup makes it visible below the
     * popup's arrow, and the popup's dismiss listener hides it again.
     */
    private View mask = null;
    private LoadingDialog loadingDialog;
    /**
     * Task id read from the intent extra "tid" and sent as the "tid" request field.
     */
    private AtomicInteger taskId = new AtomicInteger(0);
    /**
     * Score as actually submitted, after the cap in submitScore; it is reported with the
     * popup-show event.
     */
    private AtomicInteger gameScore = new AtomicInteger(0);
    /**
     * Score received from the page but not yet submitted, with 0 meaning none. It is reset to 0
     * just before each submit, so a later check by the delayed task or by onResume finds nothing
     * to send.
     */
    private AtomicInteger pendingScore = new AtomicInteger(0);
    /**
     * Created lazily by submitScore and disposed in onDestroy, which stops pending request
     * callbacks once the activity is gone.
     */
    private CompositeDisposable disposables;
    /**
     * Created on the first reward and reused after that; only its content view is swapped for each
     * new reward.
     */
    private PopupWindow popupWindow;
    /**
     * Arrow view of the current popup content; its measured height offsets the mask's top margin
     * and the close button's top padding.
     */
    private View arrowView;
    private ImageView closeButton;

    private void submitScore(int score) {
        // The loading dialog goes up before any work, and both the success and the error callbacks
        // take it down.
        showLoading();
        // Scores of 200 or more are replaced by a fixed value
        if (score >= 200) {
            score = 30;
        }
        // The capped value is the one stored and sent, e.g. a game score of 250 goes out as 30
        // while 199 goes out unchanged.
        gameScore.set(score);
        // A TaskApi client is created on every submit rather than cached.
        final TaskApi taskApi = HttpClientFactory.getInstance().create("https://api.example", TaskApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("tid", String.valueOf(taskId.get()));
        String mccString = InfocChannelHelper.getMcc(this);
        // An empty MCC is sent as 0; any other value is parsed as a short and written back in
        // decimal.
        int mcc = TextUtils.isEmpty(mccString) ? 0 : Short.valueOf(mccString);
        params.put("mcc", String.valueOf(mcc));
        long now = System.currentTimeMillis() / 1000;
        // Seconds since the epoch, zero-padded to ten digits, so 12345 would be sent as
        // "0000012345".
        params.put("timestamp", String.format(Locale.US, "%010d", now));
        params.put("game_score", String.valueOf(score));

        Map<String, String> finalParams;
        try {
            String aid = DeviceUtils.getAndroidId();
            // All fields above are folded into one encoded "data" field; "aid" is added
            // afterwards, so it travels as a separate plain field next to the blob.
            finalParams = encodeParams(params);
            finalParams.put("aid", aid);
        } catch (Exception e) {
            e.printStackTrace();
            // If the Android id lookup or the encoding throws, the method returns without sending
            // a request.
            return;
        }

        // The request runs on the io scheduler and its result is observed on the main thread,
        // because both callbacks touch dialogs, toasts and the popup.
        Disposable disposable = taskApi.postTask(finalParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject jsonObject) throws Exception {
                                hideLoadingDialog();
                                // A null reply or one without "ret" only closes the loading
                                // dialog. A "ret" of 1 opens the reward popup, and any other value
                                // toasts the server's "msg".
                                if (jsonObject != null && jsonObject.get("ret") != null) {
                                    int ret = jsonObject.get("ret").getAsInt();
                                    String msg = jsonObject.get("msg").getAsString();
                                    JsonObject data = jsonObject.getAsJsonObject("data");
                                    if (ret == 1) {
                                        // "coins" is read directly, while the three optional
                                        // next-reward fields fall back to 0 when absent; a 0 there
                                        // suppresses the next-reward row in buildPopupView.
                                        showRewardPopup(data.get("coins").getAsInt(),
                                                data.get("score_to_next_reward") == null ? 0 : data.get("score_to_next_reward")
                                                        .getAsInt(),
                                                data.get("next_reward") == null ? 0 : data.get("next_reward").getAsInt(),
                                                data.get("reward_ladder_score") == null ? 0 : data.get("reward_ladder_score")
                                                        .getAsInt());
                                    } else {
                                        ToastUtils.show(msg, Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideLoadingDialog();
                                // Any network or parse failure ends in the same generic failure
                                // toast.
                                ToastUtils.show(R.string.ad_earned_cash_failed, Toast.LENGTH_SHORT);
                            }
                        });
        // The set is created on first use because submitScore can run long after onCreate, e.g.
        // from onResume.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    private void showRewardPopup(int coins, int scoreToNext, int nextReward, int rewardLadderScore) {
        // A null layout means there is nothing to show, so neither a popup nor a show event
        // results.
        FrameLayout layout = buildPopupView(coins, scoreToNext, nextReward);
        if (layout != null) {
            if (popupWindow == null) {
                // One-time setup: a transparent background, touchable but not focusable, with
                // outside touches not dismissing it, so it closes only from the close button or
                // Back.
                popupWindow = new PopupWindow();
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(false);
                popupWindow.setSplitTouchEnabled(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Hiding the mask on every dismiss keeps it in step with the popup,
                        // whatever closed it.
                        if (mask != null && mask.getVisibility() == View.VISIBLE) {
                            mask.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
            if (popupWindow.isShowing()) {
                // A popup still open from an earlier reward is closed before its content is
                // replaced.
                popupWindow.dismiss();
            }
            popupWindow.setContentView(layout);
            // The popup is first shown at 0,0, then its content is measured and update moves and
            // sizes it.
            popupWindow.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
            View content = popupWindow.getContentView();
            // A huge AT_MOST bound in both directions lets the content measure to its own wrap
            // size.
            content.measure(View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST));
            // Centers horizontally and puts the popup's top at the root's vertical midpoint; for a
            // 1080x1920 root and 800x400 content, x is 140 and y is 960.
            int x = (rootLayout.getWidth() - content.getMeasuredWidth()) / 2;
            int y = rootLayout.getHeight() / 2;
            popupWindow.update(x, y, content.getMeasuredWidth(), content.getMeasuredHeight());
            UserBehaviorReporter.getInstance().report(false, "cminput_game_score_show", "ladder_score", String.valueOf(rewardLadderScore), "score",
                    String.valueOf(gameScore.get()));
            // The mask and the close button are adjusted only when the mask is not yet visible,
            // which skips the work when a second reward arrives while the mask is still up.
            if (mask != null && mask.getVisibility() != View.VISIBLE) {
                if (arrowView != null) {
                    if (mask.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mask.getLayoutParams();
                        // The mask starts below the arrow: with a 1920 px root and a 30 px arrow
                        // the top margin is 990, so the dimming covers the popup body downward.
                        lp.topMargin = rootLayout.getHeight() / 2 + arrowView.getMeasuredHeight();
                        mask.setLayoutParams(lp);
                    }
                    mask.setVisibility(View.VISIBLE);
                }
                if (closeButton != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (closeButton.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                            // Adds the arrow's height to the 10 dp top padding so the close icon
                            // sits inside the body rather than over the arrow.
                            closeButton
                                    .setPadding(DimenUtils.dp2px(10), arrowView.getMeasuredHeight() + DimenUtils.dp2px(10), DimenUtils.dp2px(10),
                                            DimenUtils.dp2px(10));
                        } else {
                            closeButton.setPaddingRelative(DimenUtils.dp2px(10), arrowView.getMeasuredHeight() + DimenUtils.dp2px(10),
                                    DimenUtils.dp2px(10), DimenUtils.dp2px(10));
                        }
                    } else {

                        closeButton.setPadding(DimenUtils.dp2px(10), arrowView.getMeasuredHeight() + DimenUtils.dp2px(10), DimenUtils.dp2px(10),
                                DimenUtils.dp2px(10));
                    }
                }
            }

        }
    }

    private FrameLayout buildPopupView(int coins, int scoreToNext, int nextReward) {
        // Returns null when no coins were earned and the next-reward info is incomplete; e.g.
        // coins 0 with scoreToNext 50 but nextReward 0 gives null.
        if (coins == 0 && (scoreToNext == 0 || nextReward == 0)) {
            return null;
        }
        FrameLayout result = new FrameLayout(this);
        // With attach set to true, inflate returns the parent, so view here is the FrameLayout
        // named result.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_h5_game_pop, result, true);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.pop_content);
        // Kept in a field because showRewardPopup later needs the arrow's measured height.
        arrowView = view.findViewById(R.id.jian);
        ViewCompat.setBackground(view.findViewById(R.id.bottom), DrawableUtils
                .createRoundedDrawable(this, Color.parseColor("#313651"), 0, 0, DimenUtils.dp2px(8)));
        closeButton = (ImageView) view.findViewById(R.id.image_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        int margins = DimenUtils.dp2px(10);
        Drawable coin = ContextCompat.getDrawable(this, R.drawable.icon_coin);
        coin.setBounds(0, 0, DimenUtils.dp2px(16), DimenUtils.dp2px(16));
        // Records whether the coin row was added; the next-reward row then uses the follow-up
        // wording and a 5 dp top margin.
        boolean getBonusIndependent = false;

        if (coins > 0) {
            getBonusIndependent = true;
            // Asks the coin service to refresh because this reply credited coins.
            CoinServiceManager.getInstance().refresh(null);
            TextView textView = new CustomTextView(this);
            textView.setTextColor(Color.WHITE);
            // Caps the row at 80% of the root width so the popup never spans the whole screen.
            textView.setMaxWidth((int) (rootLayout.getWidth() * 0.8f));
            textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    getResources().getDisplayMetrics()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (textView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    textView.setPadding(DimenUtils.dp2px(10), 0, DimenUtils.dp2px(10), 0);
                } else {
                    textView.setPaddingRelative(DimenUtils.dp2px(10), 0, DimenUtils.dp2px(10), 0);
                }
            } else {

                textView.setPadding(DimenUtils.dp2px(10), 0, DimenUtils.dp2px(10), 0);
            }
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Each row is 60 dp tall and fills the popup width minus 10 dp margins; the start/end
            // margins are also set where the platform supports them.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(60));
            lp.leftMargin = margins;
            lp.rightMargin = margins;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginStart(margins);
                lp.setMarginEnd(margins);
            }
            layout.addView(textView, lp);
            String coinString = CoinFormatter.format(coins);
            String coinDollar = CoinFormatter.formatDollar(coins, false);
            String tip = getString(R.string.h5_game_get_bonus_one_step, coinString, coinDollar);
            // The formatted tip must contain ':', '[' and ']'. The text up to and including the
            // first ':' gets the highlight color, and the bracketed token is replaced by the coin
            // image; for "Won: [c] 10", coinTip is "Won:" and image is "[c]".
            String coinTip = tip.substring(0, tip.indexOf(":") + 1);
            String image = tip.substring(tip.indexOf("["), tip.indexOf("]") + 1);
            SpannableString ss = new SpannableString(tip);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#3ACACE")), 0, coinTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ImageSpan span = createCoinSpan(coin);
            ss.setSpan(span, tip.indexOf(image), tip.indexOf(image) + image.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Colors the dollar amount at its first occurrence in the tip.
            int coinDollarIndex = tip.indexOf(coinDollar);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ECCF08")), coinDollarIndex,
                    coinDollarIndex + coinDollar.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
            ViewCompat.setBackground(textView, DrawableUtils.createRoundedDrawable(this, Color.parseColor("#212640"), 0, 0, DimenUtils.dp2px(5)));
        }
        if (scoreToNext > 0 && nextReward > 0) {
            TextView orderView = new CustomTextView(this);

            orderView.setMaxWidth((int) (rootLayout.getWidth() * 0.8f));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (orderView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    orderView.setPadding(DimenUtils.dp2px(10), 0, DimenUtils.dp2px(10), 0);
                } else {
                    orderView.setPaddingRelative(DimenUtils.dp2px(10), 0, DimenUtils.dp2px(10), 0);
                }
            } else {
                orderView.setPadding(DimenUtils.dp2px(10), 0, DimenUtils.dp2px(10), 0);
            }
            orderView.setTextColor(Color.WHITE);
            orderView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            orderView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(60));
            lp.leftMargin = margins;
            lp.rightMargin = margins;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginStart(margins);
                lp.setMarginEnd(margins);
            }

            Drawable icon = ContextCompat.getDrawable(this, R.drawable.icon_h5_game_tip);
            icon.setBounds(0, 0, DimenUtils.dp2px(13), DimenUtils.dp2px(13));
            String scoreString = CoinFormatter.format(scoreToNext);
            String orderCoinString = CoinFormatter.format(nextReward);
            String orderTip;
            // Picks the follow-up wording when a coin row is already shown and the standalone
            // wording otherwise; both take the score needed and the next reward's coin count.
            if (getBonusIndependent) {
                lp.topMargin = DimenUtils.dp2px(5);
                orderTip = getString(R.string.h5_game_more_scores_second, scoreString, orderCoinString);
            } else {
                orderTip = getString(R.string.h5_game_no_get_bonus, scoreString, orderCoinString);
            }

            // Both labels are 7 characters, the length of "[icon1]" and "[icon2]". The "[icon1]"
            // text is expected at the very start, because its span is placed at 0 rather than at
            // the label's index.
            String label1 = orderTip.substring(orderTip.indexOf("[icon1]"), orderTip.indexOf("[icon1]") + 7);
            String label2 = orderTip.substring(orderTip.indexOf("[icon2]"), orderTip.indexOf("[icon2]") + 7);
            SpannableString orderString = new SpannableString(orderTip);
            ImageSpan orderIconSpan = createCoinSpan(icon);
            orderString.setSpan(orderIconSpan, 0, label1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Colors the score needed at its first occurrence in the tip.
            orderString.setSpan(new ForegroundColorSpan(Color.parseColor("#3ACACE")), orderTip.indexOf(scoreString),
                    orderTip.indexOf(scoreString) + scoreString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ImageSpan coinIconSpan = createCoinSpan(coin);
            // The second label becomes the coin image, so the reward amount appears beside a coin
            // icon.
            orderString
                    .setSpan(coinIconSpan, orderTip.indexOf(label2), orderTip.indexOf(label2) + label2.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            orderView.setText(orderString);
            layout.addView(orderView, lp);
        }
        return result;
    }

    // Image span that is vertically centered on the surrounding text
    private ImageSpan createCoinSpan(Drawable d) {
        return new ImageSpan(d) {
            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                // When metrics are requested, the line's ascent and descent are reset so the line
                // height fits the drawable centred on half the font height. With a 48 px drawable
                // and a 40 px font, top is 24 - 10 = 14 and bottom is 24 + 10 = 34, giving an
                // ascent of -34 and a descent of 14.
                Drawable d = getDrawable();
                Rect rect = d.getBounds();
                if (fm != null) {
                    Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                    int fontHeight = pfm.bottom - pfm.top;
                    int drHeight = rect.bottom - rect.top;
                    int top = drHeight / 2 - fontHeight / 4;
                    int bottom = drHeight / 2 + fontHeight / 4;

                    fm.ascent = -bottom;
                    fm.top = -bottom;
                    fm.bottom = top;
                    fm.descent = top;
                }
                // The span's width is the right edge of the drawable bounds, i.e. its width when
                // bounds start at 0.
                return rect.right;
            }

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                Drawable drawable = getDrawable();
                canvas.save();
                // Centres the drawable between the line's top and bottom; for a line spanning 0 to
                // 60 and a 48 px drawable, transY is 6.
                int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
                canvas.translate(x, transY);
                drawable.draw(canvas);
                canvas.restore();
            }
        };
    }

    /**
     * Retrofit service for the form-encoded POST to /tasks/doTask, with a timeout of 3000 given
     * through ExtraConfig. Because the field map is marked encoded, Retrofit sends values as they
     * are, which is why encodeParams URL-encodes the data itself.
     */
    interface TaskApi {

        @ExtraConfig(timeout = 3000L)
        @FormUrlEncoded
        @POST("/tasks/doTask")
        Observable<JsonObject> postTask(@FieldMap(encoded = true) Map<String, String> params);
    }

    // Serializes the parameters to JSON and sends them encoded in a single "data" field
    private Map<String, String> encodeParams(Map<String, String> reqParam) throws Exception {
        JsonObject paramJson = new JsonObject();
        // A null or empty map still produces a request whose data encodes the empty JSON object
        // "{}".
        if (reqParam != null && reqParam.size() > 0) {
            Iterator it = reqParam.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) it.next();
                paramJson.addProperty(entry.getKey(), entry.getValue());
            }
        }
        Map<String, String> encodedParams = new HashMap<>();
        String data = DataEncoder.encode(paramJson.toString());
        // URL-encoded here because TaskApi declares its fields already encoded.
        encodedParams.put("data", URLEncoder.encode(data, "utf-8"));
        // Logs the plain JSON before encoding, not the encoded blob.
        LogUtils.debug("GameJSInterface", "data : " + paramJson.toString());
        return encodedParams;
    }

    private void showLoading() {
        // Off the main looper, showing the dialog is posted to ThreadManager's handler 0 instead
        // of being done on the calling thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadManager.getHandler(0).post(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        } else {
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // A dialog that is already open is dismissed and shown again, so repeated submits leave a
        // single dialog.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window flags are applied before super.onCreate and before any content view is set.
        setImmersiveMode(this);
        super.onCreate(savedInstanceState);
        initViews();
    }

    public static void setImmersiveMode(Activity activity) {
        int flagLayoutNoLimits = 0;
        // KitKat gets translucent status and navigation bars, while Lollipop and later draw the
        // bar backgrounds and lay out without limits. Older versions keep flags at 0, so addFlags
        // changes nothing.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
            flagLayoutNoLimits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flagLayoutNoLimits = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        activity.getWindow().addFlags(flagLayoutNoLimits);

        // A navigation bar height of 0 is taken to mean there is no navigation bar, and hiding it
        // and sticky immersive mode are then skipped.
        final boolean isNavigationBarExist = ScreenUtils.getNavigationBarHeight(activity) != 0;

        int systemUIVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (isNavigationBarExist) {
            systemUIVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Fullscreen hides the status bar from Jelly Bean on, whether or not a navigation bar
            // exists.
            systemUIVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isNavigationBarExist) {
            systemUIVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(systemUIVisibility);
    }

    private void initViews() {
        Intent i = getIntent();
        // Without both the "tid" and "url" extras the activity finishes at once, so every later
        // method can assume rootLayout, webView and mask exist.
        if (i == null || i.getExtras() == null || !i.getExtras().containsKey("tid")
                || !i.getExtras().containsKey("url")) {
            finish();
            return;
        }
        taskId.set(i.getExtras().getInt("tid"));
        rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Disabling motion splitting keeps a multi-touch gesture within one child of the root.
        rootLayout.setMotionEventSplittingEnabled(false);
        // The web view is built on the application context rather than the activity.
        webView = new ProgressWebView(getApplicationContext());

        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);

        webView.setWebViewUiCallback(this);
        rootLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mask = new View(this);
        mask.setVisibility(View.INVISIBLE);
        // The mask is a semi-transparent fill over the full root, pinned to the bottom and
        // invisible until a popup shows.
        ViewCompat.setBackground(mask, new ColorDrawable(ColorUtils.setAlpha(Color.parseColor("#0D0521"), 0.6f)));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.BOTTOM;
        rootLayout.addView(mask, lp);
        setContentView(rootLayout);
        loadGameUrl();
    }

    private void loadGameUrl() {
        // The bridge is registered before loadUrl, so the page can call GameJSInterface from its
        // first script.
        webView.addJavascriptInterface(new GameJsInterface(), "GameJSInterface");
        String gameUrl = getIntent() != null ? getIntent().getStringExtra("url") : null;
        // initViews already requires the "url" key, so the fallback address is used only when that
        // extra holds null or a non-string value.
        if (gameUrl == null) {
            gameUrl = "http://203.0.113.10:1337/games/Knife-Hit-Online/index_kb_game.html";
        }
        webView.loadUrl(gameUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rootLayout != null) {
            // Views are detached before the web view is torn down.
            rootLayout.removeAllViews();
        }
        if (webView != null) {
            // The teardown order is: clear the UI callback so no further events reach this
            // activity, release the view, remove the bridge, stop loading, then destroy it.
            webView.setWebViewUiCallback(null);
            webView.release();
            webView.removeJavascriptInterface("GameJSInterface");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        hideLoadingDialog();
        // Disposing cancels any score request still in flight so its callbacks do not run after
        // destruction.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
        // Submits a score left pending when the delayed task in onGameEnd found that the window
        // had no focus, e.g. when the game ended while another window was on top.
        int score = pendingScore.get();
        if (score > 0) {
            pendingScore.set(0);
            submitScore(score);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and leaves the activity only when no popup is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (popupWindow != null && popupWindow.isShowing()) {
            // While the popup is open, touches to the activity window are ignored and reported as
            // unhandled; the popup runs in its own window, so its close button still works.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onProgressChanged(int progress) {
        LogUtils.info("GameJSInterface", "--progress:" + progress);
    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returns false for every URL, so this callback never claims a navigation.
        return false;
    }

    @Override
    public void onPageVisible() {

    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onNetworkError() {
        // Network errors only show a toast; the page is not reloaded here.
        ToastUtils.show(R.string.network_error_wait_retry, Toast.LENGTH_SHORT);
    }

    @Override
    public void onPageFinished() {

    }

    @Override
    public void onCloseWindow() {

    }

    /**
     * Object exposed to the page as GameJSInterface. Its methods are invoked by page script on a
     * WebView background thread, not the UI thread, which is why they post their work to handlers.
     */
    private class GameJsInterface {
        @JavascriptInterface
        public void showAdvertisement(int type) {
            LogUtils.info("GameJSInterface", "showAdvertisement called type " + type);
            // Only type 1 reports the video-show event; every other type is only logged.
            switch (type) {
                case 1:
                    ThreadManager.post(0, new Runnable() {
                        @Override
                        public void run() {
                            UserBehaviorReporter.getInstance().report(false, "cminput_game_video_show", "action", "0");
                        }
                    });
                    break;
            }
        }

        @JavascriptInterface
        public void onGameEnd(int score) {
            UserBehaviorReporter.getInstance().report(false, "cminput_game_result_show", "action", "1");
            LogUtils.info("GameJSInterface", "onGameEnd called type " + score);
            // The score is recorded first, so if the delayed check below does not send it,
            // onResume can still send it later.
            pendingScore.set(score);
            ThreadManager.getHandler(0).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int score = pendingScore.get();
                    // A score of 0 or less is never submitted. Without window focus the score
                    // stays pending for onResume.
                    if (score > 0 && hasWindowFocus()) {
                        pendingScore.set(0);
                        submitScore(score);
                    }
                }
            }, 500);
        }
    }
}
