package com.android.inputmethod.keyboard.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Small helpers of the keyboard's views.
 */
public class BaseUtil {

    /** A turn a second about the view's centre, without end. */
    public static Animation getRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * Lets the view take touches that land up to the given pixels beyond its edges, once its
     * parent has laid it out.
     */
    public static void expandTouchArea(final View view, final int left, final int top, final int right,
                                       final int bottom) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                area.set(area.left - left, area.top - top, area.right + right, area.bottom + bottom);
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }
}
