/*
 * Wraps an AsrEngine as an IAsrFunction and tracks whether the engine is connected. The engine
 * reports connection changes through AsrEventListenerImpl into onAsrConnect and onAsrDisconnect.
 * Those methods update the volatile connected flag, wake threads blocked in createSession and
 * forward the change to the optional lifecycle listener. startAsr restarts recognition with a
 * fixed session config and with a start intent built from the AsrResources paths, and audio is
 * then fed per session id through offerData.
 */
package com.cm.speech.asr.typewriting;

import android.content.Context;
import android.content.Intent;

import com.cm.speech.AsrEngine;
import com.cm.speech.asr.params.AsrParams;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.util.MetaDataReader;

public class OrionAsr implements IAsrFunction, AsrConnectionCallback {
    private AsrEngine asrEngine;
    /**
     * This is the monitor for createSession waiters. onAsrConnect sets connected and notifies
     * while holding it, so a waiter cannot miss the signal between its check and its wait.
     */
    private Object readyLock = new Object();
    /**
     * Only onAsrConnect sets this; closeAsr and onAsrDisconnect clear it.
     */
    private volatile boolean connected;
    private IAsrLifeCycleListener lifeCycleListener;
    private Context context;

    public OrionAsr(Context context, IRecognizerListener listener) {
        this.context = context;
        asrEngine = new AsrEngine(context,new AsrEventListenerImpl(listener,this));
    }

    @Override
    public void startAsr() {
        asrEngine.cancelAsr();
        asrEngine.setParams(buildSessionConfig());
        asrEngine.startAsr(buildStartIntent());
    }

    @Override
    public void closeAsr() {
        asrEngine.stopAsr();
        // Clearing the flag here makes the next createSession block until the engine reports a
        // connection again.
        connected = false;
    }

    @Override
    public void registerAsrLifeCycleListener(IAsrLifeCycleListener listener) {
        this.lifeCycleListener = listener;
    }

    @Override
    public int offerData(String sessionId, byte[] data, int length) {
        return asrEngine.feedData(sessionId,data,length);
    }

    @Override
    public String createSession() {
        // Blocks the caller until the engine reports a connection, and only then asks for the
        // session id; an interrupted wait gets none.
        waitForConnection();
        return connected ? asrEngine.getSessionId() : null;
    }

    @Override
    public void closeSession(String sessionId, boolean upload) {
        asrEngine.endSession(sessionId, upload);
    }

    /**
     * Waits with no timeout until connected. An interrupt ends the wait early, keeps the thread's
     * interrupt flag and the method returns anyway.
     */
    private void waitForConnection() {
        // The unlocked check lets callers skip the monitor once connected. The loop rechecks under
        // the lock, so a spurious wakeup goes back to waiting.
        if(!connected) {
            synchronized (readyLock) {
                long start = System.currentTimeMillis();
                try {
                    SpeechLog.warn("OrionAsr", "asr not connected ,waiting!!!");
                    while (!connected) {
                        readyLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                SpeechLog.info("OrionAsr", "wait asr ready cost:" + (System.currentTimeMillis() - start) + "ms");
            }
        }
    }

    private AsrParams buildSessionConfig() {
        AsrParams params = new AsrParams();
        params.setUserParams("{\"client_id\":\"c_00000001\",\"user_id\":\"skd_test_uid\",\"device_type\":\"2\",\"deviceid\":\"sdk_test_did\",\"imei\":\"012345678912345\",\"lat\":\"30.678124\",\"lng\":\"104.09434\",\"os_type\":\"android\",\"union_access_token\":\"sdk_test_token\",\"os_version\":19,\"date\":1496282827061,\"version\":10509}&sign=YOUR_SIGN");
        params.setQnetH2Url("https://asrh2-test.voice.example/streaming-asr");
        params.setQnetUrl("qnet://203.0.113.26:443/streaming-asr");
        params.setHost("test1.voice.example|||203.0.113.26");
        // Passes the HAS_INTENT recognition mode as its enum name.
        params.setEngineType(AsrEngine.RecognitionMode.HAS_INTENT.name());
        return params;
    }

    private Intent buildStartIntent() {
        // 识别引擎启动参数
        Intent intent = new Intent();

        intent.putExtra("wakeup_words", "\u5c0f\u8c79\u5c0f\u8c79");
        intent.putExtra("wakeup_res_file", AsrResources.wakeupPath);
        intent.putExtra("license_file", AsrResources.licensePath);
        intent.putExtra("vad_res_file", AsrResources.vadPath);
        intent.putExtra("wakeup_url", "http://203.0.113.60:8003/asr");
        intent.putExtra("channel_stereo",true);
        intent.putExtra("package_len_mills",60);
        // The pid is read through MetaDataReader under the key orion_asr_pid and passed as a
        // string.
        intent.putExtra("pid",""+ MetaDataReader.getMetaDataInt(context,"orion_asr_pid"));
        return intent;
    }

    /**
     * Hands the value straight to the engine; no range check is done here.
     */
    public void setSilenceTimeOut(int timeOut) {

        asrEngine.setSilenceTimeOut(timeOut);
    }

    @Override
    public void onAsrDisconnect() {
        // This is cleared without taking the lock, because only a connect has waiters to wake.
        connected = false;
        SpeechLog.warn("OrionAsr", "asr disconnect!");
        if (lifeCycleListener != null) {
            lifeCycleListener.onAsrDisconnect();
        }
    }

    @Override
    public void onAsrConnect() {
        SpeechLog.info("OrionAsr", "asr ready!");
        // Setting connected inside the lock before notifyAll means any waiter that saw false is
        // already in wait() and is woken.
        synchronized (readyLock) {
            connected = true;
            readyLock.notifyAll();
        }
        // The lifecycle listener is told after the waiters are released, outside the lock.
        if (lifeCycleListener != null) {
            lifeCycleListener.onAsrConnect();
        }
    }
}
