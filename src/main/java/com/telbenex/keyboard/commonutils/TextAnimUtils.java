/*
 * Animates a TextView's number and registers each running animator in AnimatedTextHelper.RUNNING,
 * so that AnimatedTextHelper.release can end it; the end listener takes it out again.
 */
package com.telbenex.keyboard.commonutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Text animations.
 */
public class TextAnimUtils {

    /**
     * Counts the view's number up or down from from to to; a text that is no number is set at
     * once.
     */
    public static void animateNumberChange(final TextView view, CharSequence from, final String to) {
        int start;
        int end;
        try {
            // A null or empty from counts from 0; e.g. from "120" to "150" steps 120, 121, ... 150
            // over 600 ms, while a to of "1.5k" throws and is shown at once.
            start = from == null || from.length() == 0 ? 0 : Integer.parseInt(from.toString());
            end = Integer.parseInt(to);
        } catch (NumberFormatException e) {
            view.setText(to);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        // Ending or cancelling also reaches onAnimationEnd, so the view finishes on the exact to
        // text.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatedTextHelper.RUNNING.remove(animation);
                view.setText(to);
            }
        });
        AnimatedTextHelper.RUNNING.add(animator);
        animator.start();
    }
}
