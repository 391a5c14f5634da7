package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.AlertDialog;
import android.content.Context;

import panda.keyboard.emoji.commercial.R;

/**
 * Tells that a lucky wheel spin won no coins.
 */
public class NotEnoughCoinsDialog extends AlertDialog {

    public NotEnoughCoinsDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.lottery_not_enough_coins));
        setCanceledOnTouchOutside(true);
    }
}
