/*
 * Carries recognizer commands across a Binder boundary. A caller gets a SpeechRecognizerBinder
 * from asInterface, which hands back the local object when the service lives in the same process
 * and otherwise wraps the IBinder in a proxy. Each proxy method flattens its arguments into a
 * Parcel in a fixed order, sends it with a numbered transaction code and waits for the reply.
 * onTransact in the stub reads the same fields in the same order, calls the concrete method a
 * subclass supplies, and writes a no-exception marker followed by any return value. Listener and
 * diagnose callbacks travel as binders, while Intent, AsrParams and AsrListener values travel as
 * flagged parcelable copies, so the stub, the proxy and any peer process must agree on the
 * descriptor, the transaction numbers and the field order.
 */
package com.cm.speech.asr;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cm.speech.DiagnoseListener;
import com.cm.speech.asr.params.AsrListener;
import com.cm.speech.asr.params.AsrParams;

public interface SpeechRecognizerBinder extends IInterface {

    /**
     * Across processes the listener travels as its IBinder. The receiving side gets the same
     * object in-process, or a fresh proxy otherwise, and a null listener arrives as null.
     */
    public abstract void registerListener(SpeechRecognizerListener listener) throws RemoteException;

    /**
     * Remote callers' listeners arrive here as a new proxy on every call, so an implementation
     * matches an earlier registration by comparing asBinder() values rather than object identity.
     */
    public abstract void unregisterListener(SpeechRecognizerListener listener) throws RemoteException;

    /**
     * A null intent is sent as a zero flag and reaches the implementation as null.
     */
    public abstract void startFromIntent(Intent intent) throws RemoteException;

    /**
     * The params are written into the parcel and rebuilt through AsrParams.CREATOR, so a remote
     * implementation works on a copy, not on the caller's object.
     */
    public abstract void setConfig(AsrParams params) throws RemoteException;

    public abstract void start() throws RemoteException;

    public abstract void stop() throws RemoteException;

    /**
     * The flag crosses the wire as the int 1 or 0.
     */
    public abstract void setVadEnabled(boolean isVadEnable) throws RemoteException;

    public abstract void cancel() throws RemoteException;

    public abstract void setPartialResultsEnabled(boolean isPartialResultsEnable) throws RemoteException;

    /**
     * The id may be null, because writeString and readString both carry null through.
     */
    public abstract void setSessionId(String sessionId) throws RemoteException;

    /**
     * AsrListener travels as a parcelable value rebuilt via its CREATOR, unlike
     * SpeechRecognizerListener and DiagnoseListener, which travel as binders.
     */
    public abstract void setOptions(AsrListener options) throws RemoteException;

    public abstract void release() throws RemoteException;

    public abstract void setMode(int mode) throws RemoteException;

    /**
     * The boolean is sent as an int before the callback binder, and a null callback arrives as
     * null.
     */
    public abstract void registerCallback(boolean start, DiagnoseListener callback) throws RemoteException;

    public abstract void reset() throws RemoteException;

    public abstract void setDebugEnabled(boolean isDebugEnable) throws RemoteException;

    /**
     * Each getter here returns one value that the proxy reads from the reply after its exception
     * marker.
     */
    public abstract int getState() throws RemoteException;

    public abstract int getVolume() throws RemoteException;

    public abstract int getErrorCode() throws RemoteException;

    public abstract int getSampleRate() throws RemoteException;

    public abstract void setTimeout(int timeout) throws RemoteException;

    public abstract void setMaxDuration(int maxDuration) throws RemoteException;

    /**
     * Across processes the whole buffer array is copied, whatever bufferSize says. bufferSize is
     * sent as a separate int, and the implementation's int comes back unchanged.
     */
    public abstract int writeAudio(String sessionId, byte[] buffer, int bufferSize) throws RemoteException;

    public abstract String getResult() throws RemoteException;

    /**
     * The key is written with writeString and may be null. The value travels as 1 or 0.
     */
    public abstract void setParameter(String key, boolean value) throws RemoteException;

    /**
     * Abstract service-side base. A subclass implements the interface methods, and this class
     * turns incoming transactions into calls on them.
     */
    public abstract static class SpeechRecognizerBinderStub extends Binder implements SpeechRecognizerBinder {
        /**
         * Every proxy call writes this token first, and each stub case checks it with
         * enforceInterface, which throws SecurityException when a caller sends a different string.
         */
        private static final String DESCRIPTOR = "com.cm.speech.asr.ISpeechRecognizerBinder";
        /**
         * Codes start at FIRST_CALL_TRANSACTION to stay clear of system codes such as
         * INTERFACE_TRANSACTION. The proxy and the stub share these constants, so a peer using a
         * different numbering would run the wrong method.
         */
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startFromIntent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setConfig = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setVadEnabled = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setPartialResultsEnabled = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setSessionId = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setOptions = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_release = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setMode = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_reset = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_setDebugEnabled = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getVolume = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getErrorCode = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getSampleRate = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_setTimeout = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_setMaxDuration = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_writeAudio = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_getResult = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_setParameter = (IBinder.FIRST_CALL_TRANSACTION + 24);

        /**
         * Registering this object under the descriptor lets queryLocalInterface find it, which is
         * how asInterface skips the proxy for in-process callers.
         */
        public SpeechRecognizerBinderStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when the binder belongs to this
         * process. Otherwise it returns a newly allocated proxy, so two results for one binder are
         * different objects.
         */
        public static SpeechRecognizerBinder asInterface(IBinder obj) {

            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps the cast from failing if some other class registered a
            // local interface under the same descriptor.
            if (((iin != null) && (iin instanceof SpeechRecognizerBinder))) {
                return ((SpeechRecognizerBinder) iin);
            }
            return new SpeechRecognizerBinderProxy(obj);
        }

        /**
         * Returning this Binder means that handing the stub to another process gives that process
         * a reference that leads straight back here.
         */
        public IBinder asBinder() {

            return this;
        }

        /**
         * Remote calls reach this method on a Binder thread of the service process. In-process
         * calls never pass through it, because asInterface returned the object itself.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {
                // Descriptor queries are answered without enforceInterface, since the caller sends
                // no token for them.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return (true);
                }
                case TRANSACTION_registerListener: {
                    // Each case checks the token first and then reads arguments in exactly the
                    // order the matching proxy method wrote them. A change in order or type on one
                    // side alone corrupts every later read.
                    data.enforceInterface(DESCRIPTOR);
                    SpeechRecognizerListener arg0;
                    // readStrongBinder yields null when the caller passed null, and asInterface
                    // then returns null, so registerListener can receive null.
                    arg0 = SpeechRecognizerListener.SpeechRecognizerListenerStub.asInterface((data.readStrongBinder()));
                    this.registerListener(arg0);
                    // writeNoException puts down the marker that the proxy's readException
                    // consumes first. Any return value must be written after it.
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    SpeechRecognizerListener arg0;
                    // For a remote listener this builds another new proxy, never the object
                    // registerListener received, so lookups by identity will not match.
                    arg0 = SpeechRecognizerListener.SpeechRecognizerListenerStub.asInterface((data.readStrongBinder()));
                    this.unregisterListener(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_startFromIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent arg0;
                    // A leading int says whether an Intent follows. Non-zero means its fields come
                    // next and are rebuilt by Intent.CREATOR, and zero means null.
                    if ((0 != data.readInt())) {
                        arg0 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        arg0 = null;
                    }
                    this.startFromIntent(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    AsrParams parameters;
                    // This uses the same flag-then-fields layout as startFromIntent, with
                    // AsrParams.CREATOR unpacking the value.
                    if ((0 != data.readInt())) {
                        parameters = AsrParams.CREATOR.createFromParcel(data);
                    } else {
                        parameters = null;
                    }
                    this.setConfig(parameters);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments are read, because the proxy sends only the token for this call.
                    this.start();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setVadEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isVadEnable;
                    // Booleans arrive as ints. The proxy writes 1 or 0, and any non-zero value
                    // counts as true.
                    isVadEnable = ((0 != data.readInt()));
                    this.setVadEnabled(isVadEnable);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setPartialResultsEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isPartialResultsEnabled;
                    isPartialResultsEnabled = ((0 != data.readInt()));
                    this.setPartialResultsEnabled(isPartialResultsEnabled);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    String sessionId;
                    // readString returns null when the proxy wrote null, and the null is passed
                    // straight to setSessionId.
                    sessionId = data.readString();
                    this.setSessionId(sessionId);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setOptions: {
                    data.enforceInterface(DESCRIPTOR);
                    AsrListener options;
                    // This is the same null-flag pattern again, with the AsrListener unpacked by
                    // its own CREATOR.
                    if ((0 != data.readInt())) {
                        options = AsrListener.CREATOR.createFromParcel(data);
                    } else {
                        options = null;
                    }
                    this.setOptions(options);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode;
                    // The int is forwarded unchanged, and this layer applies no range check.
                    mode = data.readInt();
                    this.setMode(mode);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isStart;
                    // The boolean is read before the binder because the proxy writes them in that
                    // order.
                    isStart = ((0 != data.readInt()));
                    DiagnoseListener callback;
                    // A null binder gives a null callback, and a remote one is wrapped in a fresh
                    // DiagnoseListener proxy.
                    callback = DiagnoseListener.DiagnoseListenerStub.asInterface((data.readStrongBinder()));
                    this.registerCallback(isStart, callback);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setDebugEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isDebugEnable;
                    isDebugEnable = ((0 != data.readInt()));
                    this.setDebugEnabled(isDebugEnable);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state;
                    // The value goes into the reply after the no-exception marker, matching the
                    // proxy's readException followed by readInt.
                    state = this.getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return (true);
                }
                case TRANSACTION_getVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int volume;
                    volume = this.getVolume();
                    reply.writeNoException();
                    reply.writeInt(volume);
                    return (true);
                }
                case TRANSACTION_getErrorCode: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode;
                    errorCode = this.getErrorCode();
                    reply.writeNoException();
                    reply.writeInt(errorCode);
                    return (true);
                }
                case TRANSACTION_getSampleRate: {
                    data.enforceInterface(DESCRIPTOR);
                    int sampleRate;
                    sampleRate = this.getSampleRate();
                    reply.writeNoException();
                    reply.writeInt(sampleRate);
                    return (true);
                }
                case TRANSACTION_setTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int timeout;
                    // The value is forwarded unchanged. Units and limits are left to the
                    // implementation.
                    timeout = data.readInt();
                    this.setTimeout(timeout);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setMaxDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int maxDuration;
                    maxDuration = data.readInt();
                    this.setMaxDuration(maxDuration);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_writeAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    String sessionId;
                    sessionId = data.readString();
                    byte[] byBuffer;
                    // createByteArray reads a length and then that many bytes, and returns null
                    // for a length of -1, so byBuffer may be null. bytesRead is a separate int
                    // that is not checked against the array. For example, a 4096-byte array sent
                    // with bufferSize 2048 arrives as 4096 bytes and 2048.
                    byBuffer = (data.createByteArray());
                    int bytesRead;
                    bytesRead = data.readInt();
                    int writtenCount;
                    // The count the implementation returns is written after the marker and becomes
                    // the proxy's return value.
                    writtenCount = this.writeAudio(sessionId, byBuffer, bytesRead);
                    reply.writeNoException();
                    reply.writeInt(writtenCount);
                    return (true);
                }
                case TRANSACTION_getResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String result;
                    result = this.getResult();
                    reply.writeNoException();
                    // A null result is written as null and read back as null by the proxy.
                    reply.writeString(result);
                    return (true);
                }
                case TRANSACTION_setParameter: {
                    data.enforceInterface(DESCRIPTOR);
                    String key;
                    key = data.readString();
                    boolean value;
                    // The key is read before the flag, matching the proxy's write order.
                    value = ((0 != data.readInt()));
                    this.setParameter(key, value);
                    reply.writeNoException();
                    return (true);
                }
            }
            // Unknown codes go to Binder.onTransact, which serves the standard system transactions
            // and returns false for anything else.
            return (super.onTransact(code, data, reply, flags));
        }

        /**
         * Client side used when the service lives in another process. Every method is a blocking
         * round trip on the stored binder.
         */
        private static class SpeechRecognizerBinderProxy implements SpeechRecognizerBinder {
            /**
             * This is the binder every call transacts on, set once at construction.
             */
            private IBinder remote;

            SpeechRecognizerBinderProxy(IBinder obj) {

                this.remote = obj;
            }

            /**
             * Returning the remote binder lets the proxy be passed on to others or compared by
             * binder identity.
             */
            public IBinder asBinder() {

                return (remote);
            }

            public void registerListener(SpeechRecognizerListener listener)
                    throws RemoteException {

                // Both parcels come from the platform's pool and are returned in the finally
                // block, even when transact or readException throws.
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    (data).writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // Flag 0 makes the call synchronous, so this thread waits until the service's
                    // onTransact has filled the reply.
                    this.remote.transact(TRANSACTION_registerListener, data, reply, 0);
                    // readException rethrows any exception the service recorded in the reply, so a
                    // failure on the other side surfaces here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void unregisterListener(SpeechRecognizerListener listener)
                    throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    (data).writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    this.remote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void startFromIntent(Intent intent) throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the intent's fields, or 0 alone for null, and the stub
                    // reads the flag first to decide whether to unparcel.
                    if ((intent != null)) {
                        (data).writeInt(1);
                        (intent).writeToParcel(data, 0);
                    } else {
                        (data).writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_startFromIntent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void setConfig(AsrParams parameters)
                    throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This is the same flag-then-fields layout as startFromIntent, which the stub
                    // mirrors in setConfig.
                    if ((parameters != null)) {
                        (data).writeInt(1);
                        (parameters).writeToParcel(data, 0);
                    } else {
                        (data).writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_setConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void start() throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token and the code reach the stub, because there is nothing else to
                    // send.
                    this.remote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void stop() throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void setVadEnabled(boolean isVadEnabled)
                    throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    (data).writeInt((((isVadEnabled) ? (1) : (0))));
                    this.remote.transact(TRANSACTION_setVadEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void cancel() throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void setPartialResultsEnabled(boolean isPartialResultsEnabled)
                    throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    (data).writeInt((((isPartialResultsEnabled) ? (1) : (0))));
                    this.remote.transact(TRANSACTION_setPartialResultsEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void setSessionId(String sessionId) throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    (data).writeString(sessionId);
                    this.remote.transact(TRANSACTION_setSessionId, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void setOptions(AsrListener options)
                    throws RemoteException {

                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null options value becomes a lone 0, and anything else becomes 1 followed
                    // by its parcel fields.
                    if ((options != null)) {
                        (data).writeInt(1);
                        (options).writeToParcel(data, 0);
                    } else {
                        (data).writeInt(0);
                    }

                    this.remote.transact(TRANSACTION_setOptions, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void release() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void setMode(int mode) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The mode is written unchanged as the only argument.
                    data.writeInt(mode);
                    this.remote.transact(TRANSACTION_setMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void registerCallback(boolean isStart, DiagnoseListener callback)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The isStart int precedes the callback binder, and the stub reads them in
                    // that same order.
                    data.writeInt((((isStart)) ? (1) : (0)));
                    (data).writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    this.remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void reset() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void setDebugEnabled(boolean isDebugEnabled)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt((((isDebugEnabled)) ? (1) : (0)));
                    this.remote.transact(TRANSACTION_setDebugEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public int getState()
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    int result;
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    // The int is read only after readException confirms that no exception was
                    // reported. The finally block still recycles both parcels after the return.
                    result = reply.readInt();
                    return (result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getVolume()
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    int result;
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getVolume, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return (result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getErrorCode()
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    int result;
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getErrorCode, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return (result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getSampleRate()
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    int result;
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getSampleRate, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return (result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setTimeout(int timeout) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The timeout is written as is, and the stub forwards it unchanged.
                    data.writeInt(timeout);
                    this.remote.transact(TRANSACTION_setTimeout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void setMaxDuration(int maxDuration)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(maxDuration);
                    this.remote.transact(TRANSACTION_setMaxDuration, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * The whole buffer array is sent, with bufferSize as a separate int. For example, a
             * 3200-byte array with bufferSize 1600 still sends all 3200 bytes across the process
             * boundary.
             */
            public int writeAudio(String sessionId, byte[] buffer, int bufferSize)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    int result;
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The field order of string, array, then int must match the stub's readString,
                    // createByteArray and readInt.
                    data.writeString(sessionId);
                    // writeByteArray writes the length first, or -1 for a null array, which the
                    // stub turns back into null.
                    data.writeByteArray(buffer);
                    data.writeInt(bufferSize);
                    this.remote.transact(TRANSACTION_writeAudio, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return (result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public String getResult() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getResult, data, reply, 0);
                    reply.readException();
                    // The string is read before the finally block recycles the reply, so the
                    // returned value is already taken out of the parcel.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setParameter(String key, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // The key precedes the value as 1 or 0, mirroring the stub's reads.
                    data.writeInt(value ? 1 : 0);
                    this.remote.transact(TRANSACTION_setParameter, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
