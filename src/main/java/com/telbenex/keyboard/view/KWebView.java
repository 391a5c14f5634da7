/*
 * Turns on JavaScript and routes the page events from its WebViewClient and WebChromeClient to one
 * WebViewUiCallback. When no callback is set, or after release, a callback that does nothing takes
 * its place. Progress passes through the overridable onProgressChanged, so a subclass sees it
 * before the callback does.
 */
package com.telbenex.keyboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that runs its pages' scripts and reports their events to one {@link WebViewUiCallback}.
 */
public class KWebView extends WebView {

    /**
     * Every method here is the interface default. It stands in for null, so the clients never need
     * a null check.
     */
    private static final WebViewUiCallback NONE = new WebViewUiCallback() {
    };

    private WebViewUiCallback callback = NONE;
    /**
     * Set by an error during the current load. It is read when the page finishes, to tell the
     * callback whether the load was clean.
     */
    private boolean loadError;

    public KWebView(Context context) {
        this(context, null);
    }

    public KWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. The default
                // callback returns false, so links load in this view.
                return callback.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared first, so an error from the previous page does not mark this one as
                // failed.
                loadError = false;
                callback.onLoadingChanged(true);
                callback.onPageStarted(url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                callback.onPageCommitVisible();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onLoadingChanged(false);
                callback.onPageFinished(!loadError);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadError = true;
                callback.onLoadError();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Runs whenever history changes. The close button shows while there is a page to
                // go back to and is hidden on the first page.
                if (canGoBack()) {
                    callback.showCloseButton();
                } else {
                    callback.hideCloseButton();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Goes through the view's own method, so ProgressWebView can update its bar before
                // the callback hears of it.
                KWebView.this.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                callback.onReceivedTitle(title);
            }

            @Override
            public void onCloseWindow(WebView window) {
                callback.onCloseWindow();
            }
        });
    }

    public void setWebViewUiCallback(WebViewUiCallback callback) {
        // Passing null restores the callback that does nothing.
        this.callback = callback == null ? NONE : callback;
    }

    protected void onProgressChanged(int progress) {
        callback.onProgressChanged(progress);
    }

    /**
     * Takes the view out of its parent and destroys it.
     */
    public void release() {
        // Swapped before removal and destroy, so any event fired during teardown goes to the
        // callback that does nothing.
        callback = NONE;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    /**
     * A page's events. Where two names stand for one event, the first calls the second.
     */
    public interface WebViewUiCallback {

        default void onPageStarted(String url) {
        }

        default void onLoadingChanged(boolean loading) {
        }

        default void onProgressChanged(int progress) {
        }

        default void onReceivedTitle(String title) {
        }

        default boolean shouldOverrideUrlLoading(String url) {
            return false;
        }

        default void onPageCommitVisible() {
            onPageVisible();
        }

        default void onPageVisible() {
        }

        /** @param isVisible whether the page loaded without an error */
        default void onPageFinished(boolean isVisible) {
            onPageFinished();
        }

        default void onPageFinished() {
        }

        default void onLoadError() {
            onNetworkError();
        }

        default void onNetworkError() {
        }

        default void showCloseButton() {
        }

        default void hideCloseButton() {
        }

        default void onCloseWindow() {
        }
    }
}
