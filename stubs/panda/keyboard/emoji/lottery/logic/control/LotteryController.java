// Stand-in for the lucky wheel's ad controller (ads are not rebuilt): it shows no ads, so it
// handles no error and the screen shows its own dialogs.
package panda.keyboard.emoji.lottery.logic.control;

import android.app.Activity;

public class LotteryController {

    public LotteryController(Activity activity) {
    }

    public void start() {
    }

    public void release() {
    }

    /** Whether an ad took the place of the screen's dialog for the error; never. */
    public boolean handleError(int error) {
        return false;
    }
}
