/*
 * Shows a full-screen dialog that previews a theme in a swipeable pager, with a title, a close
 * button and a download button. Show, close and download are each reported with the theme id.
 * initView inflates the layout and wires the views. After the first layout pass it pads the pager
 * so neighbouring previews peek in at the sides. setThemeItem always stores the item, but it
 * pushes the preview URLs and title only once initView has created the adapter. Every click
 * dismisses the dialog.
 */
package panda.keyboard.emoji.lottery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.utils.BaseUtil;
import com.android.inputmethod.latin.R;
import com.cm.kinfoc.userbehavior.StatsReporter;
import com.telbenex.common.data.api.theme.entity.ThemeItem;
import com.telbenex.keyboard.commonutils.DensityUtils;
import com.telbenex.keyboard.commonutils.UrlUtils;
import com.telbenex.keyboard.commonutils.ViewUtils;
import com.telbenex.keyboard.commonutils.dialog.BaseDialog;

import font.support.text.util.FontApplier;

public class LotteryThemeDialog extends BaseDialog implements View.OnClickListener {
    private ViewPager viewPager;

    private TextView titleView;
    private LotteryThemePagerAdapter pagerAdapter;

    private ThemeItem themeItem;


    public LotteryThemeDialog(Context context) {
        super(context, null);
    }

    @Override
    protected void initView() {
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lottery_theme, null);
        setContentView(contentView);

        viewPager = (ViewPager) findViewById(R.id.lottery_vp);
        pagerAdapter = new LotteryThemePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // getCount() returns 3 when there are no URLs, so both an empty list and more than two previews
        // start on the second page.
        if (pagerAdapter.getCount() > 2) {
            viewPager.setCurrentItem(1);
        }

        titleView = (TextView) findViewById(R.id.lottery_title);
        FontApplier.applyFont(getContext(), titleView);
        ImageView closeButton = (ImageView) findViewById(R.id.lottery_theme_close);
        closeButton.setOnClickListener(this);
        int padding = DensityUtils.dpToPx(8.0F);
        // Enlarges the close button's touch area by 8 dp on each side without changing its drawn
        // size.
        BaseUtil.expandTouchArea(closeButton, padding, padding, padding, padding);
        Button downloadButton = (Button) findViewById(R.id.lottery_theme_download);
        downloadButton.setClickable(true);
        downloadButton.setOnClickListener(this);

        // The listener removes itself on its first call, so the pager is adjusted once, after it
        // has a real measured height.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(contentView, this);
                LotteryThemeDialog.this.adjustPagerLayout();
            }
        });
    }

    private void adjustPagerLayout() {
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(DensityUtils.dpToPx(12.0F));
        // For example, a pager 1000 px tall gives a target page width of 560. On a 1080 px wide
        // screen, left = (1080 - 560) / 2 = 260, so a full-width pager shows a 560 px centre page
        // with its neighbours partly visible.
        int height = (int) (viewPager.getHeight() * 0.56f);
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int left = (metrics.widthPixels - height) / 2;
        viewPager.setPadding(left, 0, left, 0);
        // Because the adapter returns POSITION_NONE, this rebuilds every page at the new padded
        // size.
        pagerAdapter.notifyDataSetChanged();
    }

    public void setThemeItem(ThemeItem themeItem) {
        this.themeItem = themeItem;
        if (pagerAdapter != null) {
            pagerAdapter.setImageUrls(themeItem.previewUrls);
            titleView.setText(themeItem.title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lottery_theme_download) {
            if (themeItem != null && !TextUtils.isEmpty(themeItem.downloadUrl)) {
                // The referrer is appended with "&", which expects downloadUrl to already contain
                // a query string. The URL is opened only when it is non-empty.
                UrlUtils.openUrl(v.getContext(), themeItem.downloadUrl + "&referrer=utm_source%3Dpanda_themestore_luckytheme");
            }
            reportAction("3");
        } else if (v.getId() == R.id.lottery_theme_close) {
            reportAction("2");
        }
        // Any click, including one on an unrecognised view, dismisses the dialog.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Action "1" is reported only if setThemeItem ran before show, because reportAction
        // ignores calls with no item.
        reportAction("1");
    }

    private void reportAction(String action) {
        if (themeItem == null) {
            return;
        }
        StatsReporter.report(true, "cminput_theme_luckywheel",
                "action", action, "themeid", themeItem.id);
    }

    @Override
    protected void setupWindowParams(WindowManager.LayoutParams params) {
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
