package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;

/**
 * A progress dialog (LoadingDialog) attached to the window of a view (such as the keyboard's),
 * shown while a task runs.
 */
public class EarnLoadingDialog extends LoadingDialog {

    public EarnLoadingDialog(Context context, IBinder windowToken) {
        super(context);
        attachTo(this, windowToken);
    }

    static void attachTo(Dialog dialog, IBinder windowToken) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.token = windowToken;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialog.getWindow().setAttributes(params);
    }
}
