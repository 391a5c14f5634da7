/*
 * A TextView styled in code, with yellow 18sp text, dp padding and a rounded dark background from
 * DrawableUtils, that shows the coins reading an article earned when it is used as a toast's view.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;
import android.widget.TextView;

import com.telbenex.keyboard.commonutils.DimenUtils;
import com.telbenex.keyboard.commonutils.DrawableUtils;

import panda.keyboard.emoji.commercial.R;

/**
 * Tells the coins reading an article won, as a toast's view.
 */
public class NewsRewardSuccessView extends TextView {

    public NewsRewardSuccessView(Context context) {
        super(context);
        setTextColor(0xfffee94d);
        setTextSize(18);
        setPadding(DimenUtils.dp(20), DimenUtils.dp(12), DimenUtils.dp(20), DimenUtils.dp(12));
        setBackground(DrawableUtils.createRoundedDrawable(context, 0xcc212640, 0, 0, DimenUtils.dp(8)));
    }

    /**
     * Fills in the same earn_reward_coins string that EarnRewardDialog uses, with coins as its
     * format argument.
     */
    public void setWinCoinCount(int coins) {
        setText(getContext().getString(R.string.earn_reward_coins, coins));
    }
}
