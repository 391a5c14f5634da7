/*
 * Draws a row of nine bars centered in the view and animates their heights from the microphone
 * volume. setVolume accepts at most one update per 150 ms and posts LevelUpdater to the main
 * thread. LevelUpdater sends the middle bar to the level and the outer bars to smaller heights
 * that fall with distance. Each bar animates up to its target and back down to the minimum height,
 * invalidating the view on every frame. Bars are created on the first measure, so drawing relies
 * on a measure pass having run.
 */
package com.android.inputmethod.asr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.gl.view.GLView;

public class RecordView extends GLView {

    private int width;
    private int height;
    private int minBarHeight;
    private int barsSpan;
    private WaveBar[] bars;
    private LevelUpdater levelUpdater;
    private Handler handler;
    private long lastUpdateTime;
    private Paint paint;

    public RecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    private void initDefaults() {
        handler = new Handler(Looper.getMainLooper());
        lastUpdateTime = 0l;
        // A 92 dp span fits nine 4 dp bars drawn 11 dp apart: 8 × 11 + 4 = 92.
        minBarHeight = dpToPx(4);
        barsSpan = dpToPx(92);

        levelUpdater = new LevelUpdater();

        this.setEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desireWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int desireHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // Only EXACTLY specs keep their size; any other mode gives 0.
        width = desireWidth = widthMode == View.MeasureSpec.EXACTLY ? desireWidth : 0;
        height = desireHeight = heightMode == View.MeasureSpec.EXACTLY ? desireHeight : 0;
        createBars();
        setMeasuredDimension(desireWidth, desireHeight);
    }

    private void createBars() {
        if (this.bars == null) {
            this.bars = new WaveBar[9];
            for (int i = 0; i < this.bars.length; i++) {
                if (bars[i] == null) {
                    bars[i] = new WaveBar();
                }
                bars[i].setIndex(i);
            }
        }
    }

    public void setVolume(double volume) {
        if (levelUpdater == null) return;
        final long duration = System.currentTimeMillis() - lastUpdateTime;
        // With calls at 0, 100 and 200 ms, the first is taken, the second is dropped because only
        // 100 ms have passed, and the third is taken.
        if (lastUpdateTime == 0 || duration > 150L) {
            lastUpdateTime = System.currentTimeMillis();
            // Truncated to an int and used directly as a height in pixels.
            this.levelUpdater.setLevel((int) volume);
            // Posted to the main handler because callers such as the capture thread run off the UI
            // thread.
            handler.post(levelUpdater);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setColor(Color.parseColor("#54FFFC"));
            this.paint.setStyle(Paint.Style.FILL);
        }

        int startX = (this.width - this.barsSpan) / 2;
        float rx = dpToPx(2);
        float ry = dpToPx(2);
        this.paint.setAntiAlias(true);
        // The float drawRoundRect overload exists from API 21; earlier versions draw plain
        // rectangles.
        boolean needDrawRound = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        for (int i = 0; i < this.bars.length; i++) {
            int barHeight = this.bars[i].getHeight();
            // Each bar extends half its height above and below the vertical middle.
            int curHeight = barHeight / 2;
            int x = dpToPx(11) * i + startX;

            if (needDrawRound) {
                canvas.drawRoundRect(x, height / 2 - curHeight, x + dpToPx(4), height / 2 + curHeight,
                        rx, ry, this.paint);
            } else {
                canvas.drawRect(x, height / 2 - curHeight, x + dpToPx(4), height / 2 + curHeight,
                        this.paint);
            }
        }
    }

    public int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private class WaveBar {
        private int index;
        private int currentHeight;

        WaveBar() {
            currentHeight = dpToPx(4);
        }

        void setIndex(int index) {
            this.index = index;
        }

        int getHeight() {
            return this.currentHeight;
        }

        void animateTo(int targetHeight) {
            // The three values make the bar rise from its current height to the target and fall
            // back to minBarHeight within the 200 ms run.
            ValueAnimator animator = ValueAnimator.ofInt(currentHeight, targetHeight,
                    minBarHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentHeight = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setDuration(200);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setTarget(this);
            animator.start();
        }
    }

    private class LevelUpdater implements Runnable {
        private int level;

        public void setLevel(int level) {
            this.level = level;
        }

        @Override
        public void run() {
            if (bars == null || bars.length != 9) return;
            int middle = bars.length / 2;
            // middle is 4, so i covers all nine bars, 0 through 8.
            for (int i = middle - 4; i <= middle + 4; i++) {
                if (i == middle) {
                    bars[middle].animateTo(level);
                } else {
                    // Integer division shrinks the level with distance: a level of 60 gives 40 one
                    // bar away, 20 at two, 13 at three and 10 at four. Any value below
                    // minBarHeight (12 px at density 3) leaves that bar unchanged, while the
                    // middle bar is animated even below it.
                    int diff = 2 * level / (Math.abs(i - middle) * 3);
                    if (diff < minBarHeight) {
                        continue;
                    }
                    bars[i].animateTo(diff);
                }
            }
        }
    }
}
