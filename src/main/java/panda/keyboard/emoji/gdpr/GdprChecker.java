package panda.keyboard.emoji.gdpr;

import android.app.Activity;

/**
 * The GDPR consent check. This build asks for no consent, so every check is skipped.
 */
public class GdprChecker {

    public interface Callback {

        void onResult(boolean checkResult);

        void onSkipped();
    }

    public static void check(Activity activity, Callback callback) {
        callback.onSkipped();
    }
}
