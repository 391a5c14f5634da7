/*
 * A custom view that draws an 8-slot wheel of alternating colours and prize bitmaps, rotated by a
 * single angle. startSpin runs an endless linear turn from the current angle. stopSpin cancels
 * that turn and decelerates onto the slot's landing angle. When the landing ends, isIdle becomes
 * true and the listener given to startSpin hears onSpinEnd and then onSpinResult. stopSpin reaches
 * a listener only if startSpin set one first.
 */
package panda.keyboard.emoji.lottery.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * The lucky wheel: 8 slots, numbered 1 to 8 clockwise from the top, where the pointer stands.
 * startSpin turns it until stopSpin lands a slot under the pointer and tells the listener.
 */
public class LuckySpinView extends View {

    private static final int SLOTS = 8;
    private static final float SLOT_DEGREES = 360f / SLOTS;
    /**
     * The slots alternate these two colours by index parity.
     */
    private static final int[] SLOT_COLORS = {0xFFFEE94D, 0xFF3ACACE};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Index i is drawn as slot i + 1. onDraw reads all 8 entries, so any array given to
     * setupPrizes needs at least 8, though any entry may be null.
     */
    private Bitmap[] prizes = new Bitmap[SLOTS];
    /**
     * Degrees clockwise. The angle only grows, and only its value mod 360 affects the drawing.
     */
    private float rotation;
    private ValueAnimator animator;
    private GiftBox.LuckySpinListener listener;

    public LuckySpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupPrizes(Bitmap[] prizes) {
        this.prizes = prizes;
        invalidate();
    }

    public boolean isIdle() {
        // animator is cleared only when stopSpin's landing ends, so the wheel counts as busy both
        // while spinning and while landing.
        return animator == null;
    }

    public void startSpin(GiftBox.LuckySpinListener listener) {
        this.listener = listener;
        // The turn continues from the current angle so the wheel doesn't jump, and it makes one
        // turn every 500 ms until stopSpin.
        final float start = rotation;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setWheelRotation(start + (float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Turns on for durationMs and lands slot under the pointer; then the listener hears
     * onSpinEnd and onSpinResult(resultId).
     */
    public void stopSpin(long durationMs, int slot, final int resultId) {
        if (animator != null) {
            animator.cancel();
        }
        // The rotation that puts the slot's centre under the pointer: slot 1 gives 360 % 360 = 0,
        // and slot 3 gives 360 - 90 = 270, which moves slot 3's centre from 90 to 360.
        float landing = (360f - (slot - 1) * SLOT_DEGREES) % 360f;
        // The angle is rounded down to whole turns, then three turns plus the landing are added.
        // With a rotation of 500: 500 - 140 = 360, plus 1080, plus 270, gives 1710. The wheel
        // therefore always moves forward by more than two full turns.
        float target = rotation - rotation % 360f + 3 * 360f + landing;
        animator = ValueAnimator.ofFloat(rotation, target);
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setWheelRotation((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both fields are cleared before the callbacks, so isIdle is already true inside
                // them. A startSpin called from a callback keeps the new listener it sets.
                animator = null;
                GiftBox.LuckySpinListener spinListener = listener;
                listener = null;
                if (spinListener != null) {
                    spinListener.onSpinEnd();
                    spinListener.onSpinResult(resultId);
                }
            }
        });
        animator.start();
    }

    private void setWheelRotation(float degrees) {
        rotation = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wheel is the largest circle that fits the view, centred in it.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Each prize is a square one third of the radius wide.
        float size = radius / 3;
        for (int i = 0; i < SLOTS; i++) {
            canvas.save();
            // Each slot is drawn at the top and then rotated by rotation + i * 45, so index i sits
            // i slots clockwise from the pointer when the rotation is 0.
            canvas.rotate(rotation + i * SLOT_DEGREES, cx, cy);
            paint.setColor(SLOT_COLORS[i % 2]);
            // A 45-degree wedge from -112.5 to -67.5, centred on straight up at canvas angle -90.
            canvas.drawArc(rect, -90 - SLOT_DEGREES / 2, SLOT_DEGREES, true, paint);
            if (prizes[i] != null) {
                // The prize's top edge sits 70% of the radius above the centre, inside the wedge.
                float top = cy - radius * 0.7f;
                canvas.drawBitmap(prizes[i], null, new RectF(cx - size / 2, top, cx + size / 2, top + size), null);
            }
            canvas.restore();
        }
    }
}
