package panda.keyboard.emoji.commercial.earncoin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import panda.keyboard.emoji.commercial.R;

/**
 * Shows a bonus just got. Extras "coins" (int) and "earn_info", a line about it.
 */
public class BonusGetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(getString(R.string.earn_reward_coins, getIntent().getIntExtra("coins", 0))
                + "\n" + getIntent().getStringExtra("earn_info"));
        setContentView(view);
    }
}
