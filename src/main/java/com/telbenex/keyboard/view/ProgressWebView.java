/*
 * Adds a horizontal ProgressBar, full width and 3 dp tall, at the view's top-left corner. Each
 * progress value reaches the bar before the callback gets it.
 */
package com.telbenex.keyboard.view;

import android.content.Context;
import android.widget.ProgressBar;

import com.telbenex.keyboard.commonutils.DimenUtils;

/**
 * A KWebView with a bar along its top that shows the page's loading progress.
 */
public class ProgressWebView extends KWebView {

    private final ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.dp2px(3), 0, 0));
    }

    @Override
    protected void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        // Hidden at 100, so a finished page shows no bar. It reappears as soon as a new load
        // reports less than 100.
        progressBar.setVisibility(progress < 100 ? VISIBLE : GONE);
        super.onProgressChanged(progress);
    }
}
