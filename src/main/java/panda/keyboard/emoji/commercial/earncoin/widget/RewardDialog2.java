package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;
import android.os.IBinder;

/**
 * The coins a lucky wheel spin won.
 */
public class RewardDialog2 extends EarnRewardDialog {

    public RewardDialog2(Context context, IBinder windowToken) {
        super(context, windowToken);
    }
}
