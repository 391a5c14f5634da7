/*
 * A debug screen whose whole content is one TextView, filled once in onCreate from
 * KeyboardPerformanceStats' summary, so it doesn't update while the screen is open.
 */
package panda.keyboard.emoji.performance;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Debug screen showing the keyboard's typing performance summary.
 */
public class KeyboardPerformanceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView summary = new TextView(this);
        summary.setText(KeyboardPerformanceStats.getInstance().getSummary());
        setContentView(summary);
    }
}
