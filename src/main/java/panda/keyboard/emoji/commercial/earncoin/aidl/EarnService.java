/*
 * Declares the earn service's calls. Fetches and task runs are asynchronous and report through an
 * IEarnCallback; getters for user info, tasks, the lottery result, the progress flag and the gift
 * bag lock return at once. A service extends EarnServiceStub, which registers itself under the
 * interface's class name, and asInterface looks that name up on a binder.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The earn service's binder interface, shared by EarnManagerService and EarnServiceClient. The
 * service runs in the app's own process, so the stub hands out its local object.
 */
public interface EarnService extends IInterface {

    void fetchUserInfo(IEarnCallback callback) throws RemoteException;

    void fetchTasks(IEarnCallback callback) throws RemoteException;

    boolean canDoTask(EarnTask task) throws RemoteException;

    void doTask(int category, boolean async, IEarnCallback callback) throws RemoteException;

    LotteryInfo getLotteryInfo() throws RemoteException;

    void checkTask(EarnTask task) throws RemoteException;

    boolean isTaskAvailable(int category) throws RemoteException;

    UserInfo getUserInfo() throws RemoteException;

    List<EarnTask> getTaskList() throws RemoteException;

    EarnTask getLastCompletedTask() throws RemoteException;

    void setInProgress(boolean progress) throws RemoteException;

    boolean isInProgress() throws RemoteException;

    boolean isGiftBagLocked() throws RemoteException;

    abstract class EarnServiceStub extends Binder implements EarnService {
        private static final String DESCRIPTOR = EarnService.class.getName();

        public EarnServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static EarnService asInterface(IBinder binder) {
            // Returns null for a null binder. It also returns null when the binder holds no local
            // object under the descriptor, since no proxy is ever built.
            return binder == null ? null : (EarnService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
