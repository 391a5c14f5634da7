/*
 * Shows the withdraw terms string in one TextView built in code, with no layout file.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import panda.keyboard.emoji.commercial.R;

/**
 * The terms of withdrawing coins.
 */
public class WithDrawProtocolActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // The text is set from a resource id, so it follows the device's locale.
        view.setText(R.string.withdraw_protocol);
        setContentView(view);
    }
}
