package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.AlertDialog;
import android.content.Context;

import panda.keyboard.emoji.commercial.R;

/**
 * Tells that no lucky wheel spins are left today.
 */
public class LotteryNoFreeTimesDialog extends AlertDialog {

    public LotteryNoFreeTimesDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.lottery_no_free_times));
        setCanceledOnTouchOutside(true);
    }
}
