/*
 * Gives app code one entry point to the earn service: it binds with an explicit action and
 * package, then forwards task, user-info, lottery and progress requests across the binder. Results
 * come back through EarnCallback, which re-posts each remote result onto the main handler before
 * calling onSuccess or onFailure. refresh adds a broadcast after a successful task fetch, and
 * showLotteryDialog wraps a task run with a loading dialog and then a reward dialog.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.telbenex.keyboard.commonutils.MainHandler;
import com.telbenex.keyboard.commonutils.AppGlobals;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import panda.keyboard.emoji.commercial.earncoin.widget.EarnLoadingDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.EarnRewardDialog;

/**
 * Process-wide client of the earn service, bound through AIDL. Each call first tries to bind.
 * Until onServiceConnected runs, getters return null or false, and the other calls wait in
 * pendingActions.
 */
public class EarnServiceClient implements ServiceConnection {
    private static EarnServiceClient instance;
    private Context appContext = AppGlobals.getInstance().getContext();
    private EarnService service = null;
    /**
     * Set true only in onServiceConnected and false in onServiceDisconnected; both bind and
     * ensureBound skip binding while it is true.
     */
    private boolean connected = false;
    private final List<Runnable> pendingActions = new LinkedList<>();

    public static EarnServiceClient getInstance() {
        if (null == instance) {
            synchronized (EarnServiceClient.class) {
                if (null == instance) {
                    instance = new EarnServiceClient();
                }
            }
        }

        return instance;
    }

    /**
     * Binds to the EarnManagerService, if not already bound.
     *
     * @param context a context used for binding; its application context is
     *                kept for rebinding later.
     */
    public void bind(Context context) {
        // Only connected is checked, so calls made while a bind is pending but not yet connected
        // issue bindService again.
        if (connected)
            return;
        if (context == null) {
            return;
        }

        appContext = context.getApplicationContext();
        Intent intent = new Intent();
        // Setting the package makes the intent explicit, which bindService requires from API 21
        // on, where implicit service intents are rejected.
        intent.setAction("android.service.aidl.EarnMangerService_cn");
        intent.setPackage("com.example.keyboard");
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this) {
            this.service = EarnService.EarnServiceStub.asInterface(service);
            connected = true;
        }

        // The queue is copied and cleared under its lock, and the actions run outside it. If the
        // connection drops before replay, a replayed action sees connected false and queues itself
        // again.
        final List<Runnable> actions;
        synchronized (pendingActions) {
            actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The old stub stays in the service field, but with connected false the next call rebinds,
        // and void calls queue until the connection returns.
        connected = false;
    }

    private void queue(Runnable call) {
        synchronized (pendingActions) {
            pendingActions.add(call);
        }
    }

    /**
     * Until bind is called, appContext is the app's own context.
     */
    private void ensureBound() {
        if (connected)
            return;
        bind(appContext);
    }

    /**
     * Runs fetchTasks and, on success, sends the task-change broadcast before calling the caller's
     * onSuccess; a failure passes the service's code through unchanged.
     */
    public void refresh(final EarnCallback callback) {
        fetchTasks(new EarnCallback() {
            @Override
            public void onSuccess() {
                AppGlobals.getInstance().getContext().sendBroadcast(new Intent("panda.keyboard.emoji.commercial.chang_task"));
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code) {
                if (callback != null) {
                    callback.onFailure(code);
                }
            }
        });
    }

    public void fetchTasks(final EarnCallback callback) {
        ensureBound();
        try {
            if (connected) {
                service.fetchTasks(callback);
            } else {
                // The queued lambda re-enters this method, so the connection is checked again at
                // the moment it is replayed.
                queue(() -> fetchTasks(callback));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void fetchUserInfo(final EarnCallback callback) {
        ensureBound();
        try {
            if (connected) {
                service.fetchUserInfo(callback);
            } else {
                queue(() -> fetchUserInfo(callback));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void drawLottery(final EarnCallback callback) {
        ensureBound();
        try {
            if (connected) {
                // Runs the wheel category with async set to true.
                service.doTask(EarnTask.CATEGORY_WHEEL, true, callback);
            } else {
                queue(() -> drawLottery(callback));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A synchronous binder call. Without a connection it returns null right away, so the call that
     * starts the bind still gets null.
     */
    public UserInfo getUserInfo() {
        ensureBound();
        try {
            if (connected) {
                return service.getUserInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public LotteryInfo getLotteryInfo() {
        ensureBound();
        try {
            if (connected) {
                return service.getLotteryInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public EarnTask getCompletedTask() {
        ensureBound();
        try {
            if (connected) {
                return service.getLastCompletedTask();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<EarnTask> getTaskList() {
        ensureBound();
        try {
            if (connected) {
                return service.getTaskList();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isTaskAvailable(int category) {
        ensureBound();
        try {
            if (connected) {
                return service.isTaskAvailable(category);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses async false; drawLottery is the call in this class that passes true.
     */
    public void claimReward(int category, EarnCallback callback) {
        startTaskAsync(category, false, callback);
    }

    private void startTaskAsync(int category, boolean async, EarnCallback callback) {
        ensureBound();
        try {
            if (connected) {
                service.doTask(category, async, callback);
            } else {
                queue(() -> startTaskAsync(category, async, callback));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setInProgress(boolean inProgress) {
        ensureBound();
        try {
            if (connected) {
                service.setInProgress(inProgress);
            } else {
                queue(() -> setInProgress(inProgress));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // Each call takes its own callback, so the client keeps none for these to set or clear.
    public void setRewardClaimCallback(RewardClaimCallback callback) {
    }

    public void setCallback(CoinCallback callback) {
    }

    /**
     * Shows a loading dialog on the view's window, runs the apply-theme task with async false, and
     * on success reads the completed task over the binder to fill a reward dialog. A null view
     * does nothing.
     */
    public void showLotteryDialog(final View view) {
        if (view == null) {
            return;
        }
        final EarnLoadingDialog loadingDialog = new EarnLoadingDialog(view.getContext(),
                view.getWindowToken());
        loadingDialog.show();

        startTaskAsync(EarnTask.CATEGORY_APPLY_THEME, false, new EarnCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();

                EarnRewardDialog rewardDialog = new EarnRewardDialog(view.getContext(),
                        view.getWindowToken());
                // If the service has no completed task, the reward dialog is shown without setting
                // any coins.
                EarnTask task = EarnServiceClient.getInstance().getCompletedTask();
                if(task != null) {
                    rewardDialog.setCoins(task.coins);
                }
                rewardDialog.show();
            }

            @Override
            public void onFailure(int code) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Binder stub whose onRemote methods arrive on binder threads; each one posts through
     * MainHandler so that onSuccess and onFailure run on the main handler.
     */
    public static abstract class EarnCallback extends IEarnCallback.EarnCallbackStub {

        @Override
        public void onRemoteSuccess() throws RemoteException {
            MainHandler.post(0, new Runnable() {
                @Override
                public void run() {
                    onSuccess();
                }
            });
        }

        @Override
        public void onRemoteFailure(final int code) throws RemoteException {
            MainHandler.post(0, new Runnable() {
                @Override
                public void run() {
                    onFailure(code);
                }
            });
        }

        public abstract void onSuccess();

        public abstract void onFailure(int code);
    }

    public abstract static class Callback extends EarnCallback {
    }

    public abstract static class CoinCallback extends EarnCallback {
    }

    /**
     * Routes onSuccess and onFailure to onRewardSuccess and onRewardFailed, so subclasses
     * implement only the reward-named pair.
     */
    public abstract static class RewardClaimCallback extends EarnCallback {

        @Override
        public void onSuccess() {
            onRewardSuccess();
        }

        @Override
        public void onFailure(int code) {
            onRewardFailed(code);
        }

        public abstract void onRewardSuccess();

        public abstract void onRewardFailed(int code);
    }
}
