package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;
import android.os.IBinder;

/**
 * The coins a lucky wheel spin won.
 */
public class LotteryRewardDialog extends EarnRewardDialog {

    public LotteryRewardDialog(Context context, IBinder windowToken) {
        super(context, windowToken);
    }
}
