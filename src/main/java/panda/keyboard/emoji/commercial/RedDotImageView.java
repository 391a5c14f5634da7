/*
 * Shows an image and, when showDot is set, draws a filled red anti-aliased circle 10 dp across
 * near its top-right corner over the image. Layout direction is forced to left-to-right where the
 * platform supports it.
 */
package panda.keyboard.emoji.commercial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.telbenex.keyboard.commonutils.DensityUtils;

public class RedDotImageView extends AppCompatImageView {
    /**
     * Read on every draw; a change shows only after the view is invalidated.
     */
    boolean showDot;
    Paint paint;

    public RedDotImageView(Context context) {
        super(context);
        initPaint();
    }

    public RedDotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RedDotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // setLayoutDirection exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            // The dot center sits one radius left of the width minus left padding, and one radius
            // below the top padding. With a width of 100 px, no padding and a 10 dp dot of 30 px,
            // the center is at (85, 15).
            int drawableRight = getWidth() - getPaddingLeft();
            int dotSize = DensityUtils.dpToPx(10.0F);
            float radius = dotSize / 2.0F;
            paint.setStrokeWidth(radius);
            canvas.save();
            canvas.translate(drawableRight - radius, radius + getPaddingTop());
            canvas.drawCircle(0, 0, dotSize * 1f / 2, paint);
            canvas.restore();
        }
    }
}
