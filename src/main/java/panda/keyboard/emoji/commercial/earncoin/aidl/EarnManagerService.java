/*
 * Exposes the earn-coin data layer to other processes through a bound service: onBind hands out
 * one stub, and each of its methods forwards to the EarnDataManager singleton. The asynchronous
 * calls (fetchUserInfo, fetchTasks, doTask) wrap the client's IEarnCallback in a ResultCallback
 * and send back over the binder only success or a failure code. The synchronous getters and
 * setters return or change manager state directly. When the A/B flag for earning coins is on,
 * onCreate starts a task fetch before any client binds.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import java.util.List;

import com.telbenex.common.annotation.AbTestConfig;
import panda.keyboard.emoji.commercial.earncoin.server.ResultCallback;

public class EarnManagerService extends Service {

    /**
     * One stub instance is created with the service and returned to every bind, so all clients
     * share it and the manager state behind it.
     */
    private EarnService.EarnServiceStub binder = new EarnService.EarnServiceStub() {
        @Override
        public void fetchUserInfo(final IEarnCallback callback) throws RemoteException {
            // The application context outlives this service, so the manager can keep using it
            // after the service is destroyed.
            EarnDataManager.getInstance().fetchUserInfo(getApplicationContext(), new ResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo result) {
                    // Only a success signal crosses the binder; the UserInfo result is not sent. A
                    // RemoteException from a dead or failing client is printed and swallowed here,
                    // so it never reaches the manager that invoked this callback.
                    try {
                        if (callback != null) {
                            callback.onRemoteSuccess();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code) {
                    try {
                        // A null callback is tolerated: the manager's outcome is then simply
                        // dropped.
                        if (callback != null) {
                            callback.onRemoteFailure(code);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        public void fetchTasks(final IEarnCallback callback) throws RemoteException {
            // Same relay as fetchUserInfo: only the outcome reaches the client, not the task list
            // itself.
            EarnDataManager.getInstance().fetchTasks(getApplicationContext(), new ResultCallback<List<EarnTask>>() {
                @Override
                public void onSuccess(List<EarnTask> result) {
                    try {
                        if (callback != null) {
                            callback.onRemoteSuccess();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code) {
                    try {
                        if (callback != null) {
                            callback.onRemoteFailure(code);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public boolean canDoTask(EarnTask task) throws RemoteException {
            return EarnDataManager.getInstance().canDoTask(task);
        }

        @Override
        public void doTask(int category, boolean async, final IEarnCallback callback) throws RemoteException {
            // category and async are passed through unchanged, and the completed EarnTask result
            // is not forwarded to the client, only success or the failure code.
            EarnDataManager.getInstance().doTask(getApplicationContext(), category, async, new ResultCallback<EarnTask>() {
                @Override
                public void onSuccess(EarnTask result) {
                    try {
                        if (callback != null) {
                            callback.onRemoteSuccess();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code) {
                    try {
                        if (callback != null) {
                            callback.onRemoteFailure(code);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public LotteryInfo getLotteryInfo() throws RemoteException {
            return EarnDataManager.getInstance().getLotteryInfo();
        }

        @Override
        public void checkTask(EarnTask task) throws RemoteException {
            EarnDataManager.getInstance().checkTask(task);
        }

        @Override
        public boolean isTaskAvailable(int category) throws RemoteException {
            return EarnDataManager.getInstance().isTaskAvailable(category);
        }

        @Override
        public UserInfo getUserInfo() throws RemoteException {
            return EarnDataManager.getInstance().getUserInfo();
        }

        @Override
        public List<EarnTask> getTaskList() throws RemoteException {
            return EarnDataManager.getInstance().getTaskList();
        }

        @Override
        public EarnTask getLastCompletedTask() throws RemoteException {
            return EarnDataManager.getInstance().getLastCompletedTask();
        }

        @Override
        public void setInProgress(boolean progress) {
            EarnDataManager.getInstance().setInProgress(progress);
        }

        @Override
        public boolean isInProgress() {
            return EarnDataManager.getInstance().isInProgress();
        }

        @Override
        public boolean isGiftBagLocked() {
            return EarnDataManager.getInstance().isGiftBagLocked();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The prefetch runs with a null callback, so nothing here observes its outcome; with the
        // flag off, no work starts until a client calls in.
        if (AbTestConfig.isEarnCoinEnabled()) {
            EarnDataManager.getInstance().fetchTasks(getApplicationContext(), null);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
