/*
 * A non-cancellable dialog showing a progress bar beside a message, laid out horizontally as
 * LinearLayout's default. The message starts as reward_dialog_message and setMessage can replace
 * it.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import panda.keyboard.emoji.commercial.R;

/**
 * Shown while a reward is asked of the rewards server: a progress wheel and its message.
 */
public class RewardDialog extends Dialog {

    private final TextView messageView;

    public RewardDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setText(R.string.reward_dialog_message);
        content.addView(messageView);
        setContentView(content);
        // Neither back nor an outside touch closes it, so whoever shows it must dismiss it.
        setCancelable(false);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // A null or empty message hides the text so that only the progress bar shows. A later
        // non-empty message shows the text again.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
