/*
 * Connects a remote recognition client to a subclass's engine. The client's listener lives in one
 * volatile field that the shared callback reads, so events raised on the executor thread go to
 * whichever listener was registered last. Subclasses supply the engine through the abstract
 * methods, and attachController hands them an audio controller.
 */
package com.cm.speech.asr;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.cm.speech.DiagnoseListener;
import com.cm.speech.asr.params.AsrListener;
import com.cm.speech.asr.params.AsrParams;
import com.cm.speech.audio.AudioDataManager;
import com.cm.speech.log.SpeechLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Recognition service base. onBind answers a SpeechRecognizerBinder whose calls become the session
 * calls below: opening and closing run in order on mainExecutor, the others on the caller's
 * thread. Events a session sends to its Callback reach the registered listener. Calls with no
 * session counterpart answer defaults.
 */
public abstract class BaseRecognitionService extends Service {

    /**
     * Sessions raise events through this; a RemoteException from the listener propagates back to
     * the session that sent it.
     */
    public interface Callback {
        void onEvent(int what, Bundle bundle) throws RemoteException;
    }

    /**
     * A single thread, so open and close run one at a time in call order: a stop queued after
     * startFromIntent runs only after that session has opened.
     */
    protected final ExecutorService mainExecutor = Executors.newSingleThreadExecutor();

    protected AsrRequest2 asrRequest;

    protected AudioDataManager recorder;

    /**
     * volatile because caller threads write it while the executor thread reads it.
     */
    private volatile SpeechRecognizerListener listener;

    private final Callback callback = new Callback() {
        @Override
        public void onEvent(int what, Bundle bundle) throws RemoteException {
            // Read once into a local, so an unregister between the check and the call cannot null
            // it. With no listener, the event is dropped.
            SpeechRecognizerListener current = listener;
            if (current != null) {
                current.onEvent(what, bundle);
            }
        }
    };

    private final SpeechRecognizerBinder.SpeechRecognizerBinderStub binder = new SpeechRecognizerBinder.SpeechRecognizerBinderStub() {
        @Override
        public void registerListener(SpeechRecognizerListener l) {
            // Replaces any earlier listener; only one is kept.
            listener = l;
        }

        @Override
        public void unregisterListener(SpeechRecognizerListener l) {
            SpeechRecognizerListener current = listener;
            // Compares the underlying binders, since two proxies for the same remote listener can
            // be different objects. Passing a listener other than the current one leaves the
            // current one registered.
            if (l != null && current != null && current.asBinder() == l.asBinder()) {
                listener = null;
            }
        }

        @Override
        public void startFromIntent(final Intent intent) {
            // Returns at once; openSession runs later on the executor thread.
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    openSession(intent, callback);
                }
            });
        }

        @Override
        public void stop() {
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    closeSession(callback);
                }
            });
        }

        @Override
        public void start() {
            startWakeup();
        }

        @Override
        public void registerCallback(boolean start, DiagnoseListener diagnoseListener) {
            setDetectEnabled(start, diagnoseListener);
        }

        @Override
        public int writeAudio(String sessionId, byte[] buffer, int bufferSize) {
            // Passes offerData's int straight back to the client.
            return offerData(sessionId, buffer, bufferSize);
        }

        @Override
        public String getResult() {
            return createSession();
        }

        @Override
        public void setParameter(String key, boolean value) {
            // key is passed as the session id.
            endSession(key, value);
        }

        @Override
        public void setTimeout(int timeout) {
            setLongEndTime(timeout);
        }

        @Override
        public void setDebugEnabled(boolean isDebugEnable) {
            SpeechLog.setDebugApk(isDebugEnable);
        }

        // These calls have no session counterpart and do nothing.
        @Override
        public void setConfig(AsrParams params) {
        }

        @Override
        public void setVadEnabled(boolean isVadEnable) {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void setPartialResultsEnabled(boolean isPartialResultsEnable) {
        }

        @Override
        public void setSessionId(String sessionId) {
        }

        @Override
        public void setOptions(AsrListener options) {
        }

        @Override
        public void release() {
        }

        @Override
        public void setMode(int mode) {
        }

        @Override
        public void reset() {
        }

        @Override
        public int getState() {
            return 0;
        }

        @Override
        public int getVolume() {
            return 0;
        }

        @Override
        public int getErrorCode() {
            return 0;
        }

        @Override
        public int getSampleRate() {
            return 0;
        }

        @Override
        public void setMaxDuration(int maxDuration) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Package-private, so only classes in com.cm.speech.asr can call it.
     */
    void attachController(AudioDataManager controller) {
        recorder = controller;
    }

    /**
     * Runs on mainExecutor, never at the same time as closeSession.
     */
    protected abstract void openSession(Intent intent, Callback callback);

    protected abstract void closeSession(Callback callback);

    public abstract void setDetectEnabled(boolean detectEnabled, DiagnoseListener listener);

    public abstract void startWakeup();

    public abstract void setLongEndTime(int endTime);

    /**
     * Runs on the caller's thread, so it can overlap openSession or closeSession running on the
     * executor.
     */
    public abstract int offerData(String handler, byte[] buffer, int len);

    public abstract String createSession();

    public abstract void endSession(String session, boolean whole);
}
