/*
 * Image view that draws a ring arc over its own image, sweeping clockwise from the top in
 * proportion to a 0 to 1 progress value; setProgress stores the value and triggers the redraw.
 */
package panda.keyboard.emoji.search.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telbenex.keyboard.commonutils.DimenUtils;

/**
 * The article's reward entry: the coin icon in a ring that fills as the read timer runs.
 */
public class NewsRewardEntry extends ImageView {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public NewsRewardEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(DimenUtils.dp(3));
        ring.setColor(0xff54fffc);
    }

    /** @param progress from 0 to 1 */
    public void setProgress(float progress) {
        this.progress = progress;
        // Schedules onDraw, so the arc follows each new value without another call.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the ring paints on top of it.
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is pulled in by half the width to keep the
        // whole stroke inside the view; a 3 dp stroke gives a 1.5 dp inset.
        float inset = ring.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is the top; the sweep is 360 × progress, so 0.25 draws a quarter ring to the
        // right side, and useCenter false draws only the outline, not a wedge.
        canvas.drawArc(bounds, -90, 360 * progress, false, ring);
    }
}
