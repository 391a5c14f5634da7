/*
 * Defines a one-method Binder interface that delivers a diagnosis string, with a hand-written stub
 * and proxy in the usual AIDL shape. asInterface returns the local object when the binder lives in
 * the same process and otherwise wraps it in a proxy. The proxy marshals the string into a Parcel
 * and transacts it, and on the receiving side the stub's onTransact unpacks it and calls
 * onDiagnose. Both sides must agree on the descriptor string and on transaction code 1.
 */
package com.cm.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DiagnoseListener extends IInterface {
    void onDiagnose(String result) throws RemoteException;

    abstract class DiagnoseListenerStub extends Binder implements DiagnoseListener {
        private static final String DESCRIPTOR = "com.cm.speech.IDiagnoseListener";
        private static final int TRANSACTION_onDiagnoseResult = 1;

        public static DiagnoseListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns non-null only for a same-process binder, so a direct
            // call skips parceling; any other binder is wrapped in the proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof DiagnoseListener)) ? new DiagnoseListenerProxy(
                    obj) : (DiagnoseListener) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onDiagnoseResult:
                    // enforceInterface checks that the caller wrote the same descriptor token the
                    // proxy writes first in onDiagnose.
                    data.enforceInterface(DESCRIPTOR);
                    this.onDiagnose(data.readString());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static private class DiagnoseListenerProxy implements DiagnoseListener {

            private IBinder mRemote;

            DiagnoseListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDiagnose(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    // Flags 0 makes this a blocking call, and readException then rethrows any
                    // exception the remote side wrote into the reply.
                    mRemote.transact(TRANSACTION_onDiagnoseResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels came from Parcel.obtain and are recycled even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
