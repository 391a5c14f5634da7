/*
 * A TextView that paints its own background before its text. It is grey while disabled, and dark
 * when idle. While the state is 1 it shows a light bar with a dark fill over the progress
 * fraction. Each setter calls invalidate, so a change shows on the next draw.
 */
package com.cmcm.keyboard.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button that shows a download's progress (0-100) behind its text. State 0 is idle, 1
 * downloading.
 */
public class DownloadProgressButton extends TextView {

    private final Paint paint = new Paint();
    private int state;
    /**
     * Percent from 0 to 100; it is not clamped, so values outside that range overfill or empty the
     * bar.
     */
    private float progress;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setCurrentText(String text) {
        setText(text);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressText(String text, float progress) {
        setProgress(progress);
        // The cast truncates, so 42.7 shows as "42%".
        setText(text + " " + (int) progress + "%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Disabled wins over state, so a disabled button shows no progress fill.
        paint.setColor(!isEnabled() ? 0xFFBDBDBD : state == 1 ? 0xFF90CAF9 : 0xFF1565C0);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (isEnabled() && state == 1) {
            paint.setColor(0xFF1565C0);
            // The fill width is width × progress / 100. A 300 px button at 40 fills 120 px.
            canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
        }
        // The text is drawn last, so it sits on top of both rectangles.
        super.onDraw(canvas);
    }
}
