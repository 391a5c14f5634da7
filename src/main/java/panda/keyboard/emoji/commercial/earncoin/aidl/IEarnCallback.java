package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The earn service's callback across the binder: success, or a failure code.
 */
public interface IEarnCallback extends IInterface {

    void onRemoteSuccess() throws RemoteException;

    void onRemoteFailure(int code) throws RemoteException;

    abstract class EarnCallbackStub extends Binder implements IEarnCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
