/*
 * A dialog showing a coin image that scales from zero to full size over 800 ms each time show
 * runs. When the animation ends, the dialog dismisses itself and then notifies the caller's
 * listener. The listener is read only inside show, so it must be set before show is called.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import panda.keyboard.emoji.commercial.R;

/**
 * A coin that grows in, after which the dialog closes and its animator listener hears the end.
 */
public class RewardCoinsDialog extends Dialog {

    private final ImageView coinView;
    private Animator.AnimatorListener animatorListener;

    public RewardCoinsDialog(Context context) {
        super(context);
        coinView = new ImageView(context);
        coinView.setImageResource(R.drawable.reward_coin);
        setContentView(coinView);
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        animatorListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // A new animator is built on every show, so showing the dialog again restarts the coin
        // from scale 0.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(coinView,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f), PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));
        animator.setDuration(800);
        // This listener is added before the caller's, and listeners are told in the order they
        // were added, so the dialog is already dismissed when the caller's onAnimationEnd runs.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        // Without a listener the coin still animates and the dialog still dismisses itself.
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.start();
    }
}
