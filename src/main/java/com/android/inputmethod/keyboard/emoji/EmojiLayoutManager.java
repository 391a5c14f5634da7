/*
 * Lays out emoji labels in a grid where each item spans one or more columns according to its
 * measured text width. The span lookup walks positions in order, tracking the columns left in the
 * current row, widening an item to fill its row when the next label would not fit, and caching
 * each answer. onMeasure and onLayoutChildren derive column width, item height and text size from
 * the content area and push them to the label provider. A changed provider resets the cache and
 * row state, and scroll-idle checks notify a listener when the loaded items end before the
 * provider's labels do.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;

import com.android.inputmethod.keyboard.gif.extend.GLGridLayoutManager;
import com.android.inputmethod.keyboard.gif.extend.GLRecyclerView;

import java.util.HashMap;

public class EmojiLayoutManager extends GLGridLayoutManager {

    private LabelProvider labelProvider;

    /**
     * Used only as the row divisor for item height; the column count comes from getSpanCount().
     */
    private int spanCount = 4;
    private boolean enabled;

    private Handler handler;
    private OnScrollSettledListener scrollListener;

    private HashMap<Integer, Integer> spanCache;
    private GLGridLayoutManager.SpanSizeLookup spanSizeLookup;
    private TextPaint paint;

    private int columnGap;
    private int columnWidth;
    private int itemHeight;
    private int textSize;

    /**
     * Starts at 0, so the first label makes it go to zero or below and triggers a reset to the
     * span count; onLayoutChildren also resets it when the provider changes.
     */
    private int remainingSpans;

    EmojiLayoutManager(Context context, LabelProvider labelProvider,
                       Typeface typeface) {
        super(context, 4);
        this.labelProvider = labelProvider;

        enabled = true;

        paint = new TextPaint();
        paint.setTypeface(typeface);

        handler = new Handler();

        spanCache = new HashMap<>();
        spanSizeLookup = createSpanSizeLookup();
        setSpanSizeLookup(spanSizeLookup);
    }

    private GLGridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new GLGridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Before the metrics are known it returns 0 without caching, so the row state is
                // untouched.
                if (columnWidth == 0) {
                    return 0;
                }
                // Spans must be cached because computing them advances remainingSpans. Recomputing
                // a position would shift the row bookkeeping.
                Integer cached = spanCache.get(position);
                if (cached != null) {
                    return cached;
                }
                final String label = labelProvider.getLabel(position);
                final float realWidth = paint.measureText(label);

                int span = computeSpan(realWidth);
                // remainingSpans counts the columns left in the current row. It resets to the span
                // count when the row is full or overflows.
                remainingSpans = remainingSpans - span;

                // Example with 4 columns: remainingSpans 4 and a 3-column label leave 1. If the
                // next label needs 2, this item grows to 4 and the next label starts a fresh row.
                if (remainingSpans <= 0) {
                    remainingSpans = EmojiLayoutManager.this.getSpanCount();
                } else {
                    // Fill the rest of the row when the next label does not fit into it
                    String nextLabel = labelProvider.getLabel(position + 1);
                    if (nextLabel != null) {
                        float nextWidth = paint.measureText(nextLabel);
                        int nextSpan = computeSpan(nextWidth);
                        if (nextSpan > remainingSpans) {
                            span += remainingSpans;
                            remainingSpans = EmojiLayoutManager.this.getSpanCount();

                        }
                    }
                }
                spanCache.put(position, span);
                return span;
            }
        };
    }

    // Number of columns a label of the given text width occupies
    private int computeSpan(float width) {
        // Example with columnWidth 100 and gap 25: widths up to 75 take 1 column, below 175 take
        // 2, below 275 take 3, and anything wider takes 4. Only a 5-column grid with widths of 375
        // or more gives 5.
        int span = 0;
        if (width > columnWidth - columnGap) {
            if (width < columnWidth * 2 - columnGap) {
                span = 2;
            } else if (width < columnWidth * 3 - columnGap) {
                span = 3;
            } else if (width < columnWidth * 4 - columnGap || getSpanCount() != 5) {
                span = 4;
            } else {
                span = 5;
            }
        } else {
            span = 1;
        }
        return span;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    @Override
    public void onLayoutChildren(GLRecyclerView.Recycler recycler, GLRecyclerView.State state) {
        // Cached spans depend on the old labels, so the cache, row state and grid index cache are
        // reset and the views are scrapped. A pending callback then fires at once.
        if (labelProvider.hasChanged()) {
            spanCache.clear();
            remainingSpans = getSpanCount();
            spanSizeLookup.invalidateSpanIndexCache();
            detachAndScrapAttachedViews(recycler);
            if (labelProvider.hasPendingCallback()) {
                labelProvider.clearPendingCallback();
                scheduleCallback(0);
            }
        }
        int layoutWidth = getContentWidth();
        int layoutHeight = getContentHeight();
        // Layout is skipped while the content area has no size, which keeps spans from being
        // measured against a zero column width.
        if (layoutWidth > 0 && layoutHeight > 0) {
            updateLayoutMetrics(layoutWidth, layoutHeight);
            super.onLayoutChildren(recycler, state);
        }

    }

    @Override
    public void onMeasure(GLRecyclerView.Recycler recycler, GLRecyclerView.State state, int wSpec, int hSpec) {
        super.onMeasure(recycler, state, wSpec, hSpec);
        int layoutWidth = getContentWidth();
        int layoutHeight = getContentHeight();
        if (layoutWidth > 0 && layoutHeight > 0) {
            updateLayoutMetrics(layoutWidth, layoutHeight);
        }
    }

    private void updateLayoutMetrics(int layoutWidth, int layoutHeight) {
        // Example: width 1080 and height 800 with 4 columns give columnWidth 270, itemHeight 198,
        // gap 67 and text size 67.
        columnWidth = layoutWidth / getSpanCount();
        itemHeight = layoutHeight / spanCount - 2;
        columnGap = (int) (0.25f * columnWidth);
        textSize = columnWidth / 4;

        labelProvider.setItemHeight(itemHeight);
        labelProvider.setTextSize(textSize);

        paint.setTextSize(textSize);

        float textHeight = paint.getFontMetrics().bottom
                - paint.getFontMetrics().top;
        // Caps the text so that its line height is at most half the item height.
        if (textHeight > itemHeight * 0.5f) {
            textSize = (int) ( 0.5f * itemHeight);
            labelProvider.setTextSize(textSize);
            paint.setTextSize(textSize);
        }
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return enabled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // When scrolling stops on the last adapter item and the provider still holds more labels,
        // the listener is notified after 150 ms.
        if (state == 0) {
            int pos = findLastVisibleItemPosition();
            int count = labelProvider.getCount();
            if (pos < count - 1 && pos == getItemCount() - 1) {
                scheduleCallback(150);
            }
        }
    }

    private void scheduleCallback(long delay) {
        if (scrollListener != null) {
            if (delay > 0) {
                // scrollListener is read when the runnable runs, so a listener replaced during the
                // delay is the one notified.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollListener.onScrollSettled();
                    }
                }, delay);
            } else {
                scrollListener.onScrollSettled();
            }
        }
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public void setOnScrollSettledListener(OnScrollSettledListener listener) {
        scrollListener = listener;
    }

    public interface OnScrollSettledListener {
        void onScrollSettled();
    }

}
