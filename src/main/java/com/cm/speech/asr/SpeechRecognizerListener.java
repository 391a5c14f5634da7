/*
 * Delivers recognizer events back to a client across Binder. The client implements the stub and
 * passes it as a binder, and the service side wraps it through asInterface to call onEvent. Each
 * event is an int code plus an optional Bundle, encoded as the int, a presence flag and then the
 * bundle's fields. The proxy waits until the client's onTransact has finished before returning.
 */
package com.cm.speech.asr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeechRecognizerListener extends IInterface {

    public abstract void onEvent(int event, Bundle info) throws RemoteException;

    /**
     * Client-side base class: a subclass supplies onEvent, and onTransact unpacks incoming calls
     * into it.
     */
    public abstract static class SpeechRecognizerListenerStub extends Binder implements SpeechRecognizerListener {
        /**
         * This must match the token the proxy writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.cm.speech.asr.ISpeechRecognizerListener";
        static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public SpeechRecognizerListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null and an in-process listener comes back as itself, while any
         * other binder gets a new proxy.
         */
        public static SpeechRecognizerListener asInterface(IBinder obj) {

            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SpeechRecognizerListener))) {
                return ((SpeechRecognizerListener) iin);
            }
            return new SpeechRecognizerListenerProxy(obj);
        }

        public IBinder asBinder() {

            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {

                    reply.writeString(DESCRIPTOR);
                    return (true);

                }
                case TRANSACTION_onEvent: {

                    data.enforceInterface(DESCRIPTOR);
                    int arg0;
                    arg0 = (data.readInt());
                    Bundle arg1;
                    // A non-zero flag means a Bundle follows and is rebuilt by Bundle.CREATOR,
                    // while zero delivers a null bundle.
                    if ((0 != data.readInt())) {
                        arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }
                    this.onEvent(arg0, arg1);
                    reply.writeNoException();
                    return (true);

                }
            }
            return (super.onTransact(code, data, reply, flags));
        }

        private static class SpeechRecognizerListenerProxy implements SpeechRecognizerListener {
            private IBinder remote;

            SpeechRecognizerListenerProxy(IBinder obj) {

                this.remote = obj;
            }

            public IBinder asBinder() {

                return (remote);
            }

            /**
             * Blocks until the client's onEvent returns, since the transact flag is 0.
             * readException rethrows an exception the client recorded.
             */
            public void onEvent(final int event, final Bundle info)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    (data).writeInt(event);
                    if ((info != null)) {
                        data.writeInt(1);
                        (info).writeToParcel(data, 0);
                    } else {
                        (data).writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
