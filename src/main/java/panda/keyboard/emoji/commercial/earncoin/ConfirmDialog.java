package panda.keyboard.emoji.commercial.earncoin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import panda.keyboard.emoji.commercial.R;

/**
 * Tells that the balance does not cover the chosen option; onConfirm (may be null) runs on OK.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context, DialogInterface.OnClickListener onConfirm) {
        super(context);
        setMessage(context.getString(R.string.with_draw_not_enough_coins));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), onConfirm);
    }
}
