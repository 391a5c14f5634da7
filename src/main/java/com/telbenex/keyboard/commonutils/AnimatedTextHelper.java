package com.telbenex.keyboard.commonutils;

import android.animation.Animator;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the text animations that run (TextAnimUtils), so that a screen that closes ends them.
 */
public class AnimatedTextHelper {

    static final Set<Animator> RUNNING = new HashSet<>();

    public static void release() {
        for (Animator animator : new HashSet<>(RUNNING)) {
            animator.end();
        }
    }
}
