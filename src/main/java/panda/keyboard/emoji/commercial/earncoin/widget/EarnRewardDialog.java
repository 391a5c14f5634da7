package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.widget.TextView;

import panda.keyboard.emoji.commercial.R;

/**
 * Tells the coins a task earned, in a dialog attached to the window of a view.
 */
public class EarnRewardDialog extends Dialog {

    private final TextView coinsView;

    public EarnRewardDialog(Context context, IBinder windowToken) {
        super(context);
        coinsView = new TextView(context);
        setContentView(coinsView);
        setCanceledOnTouchOutside(true);
        EarnLoadingDialog.attachTo(this, windowToken);
    }

    public void setCoins(int coins) {
        coinsView.setText(getContext().getString(R.string.earn_reward_coins, coins));
    }
}
