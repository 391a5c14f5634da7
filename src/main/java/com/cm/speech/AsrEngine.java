/*
 * Wraps an AsrCore made from the given context and passes start, stop, cancel, timeout, log level,
 * audio feeding and session calls straight through to it. At construction the core gets this
 * object as its RecognitionListener, but only onEvent acts: it relays the event code and bundle to
 * the AsrEventListener passed in, and every other callback is empty. startAsr, stopAsr and
 * cancelAsr are synchronized on this instance, so those three never overlap; feedData,
 * getSessionId and endSession are not synchronized.
 */
package com.cm.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;

import com.cm.speech.asr.AsrCallback;
import com.cm.speech.asr.AsrCore;
import com.cm.speech.log.SpeechLog;

/**
 * 语音识别
 * 
 */
public class AsrEngine implements RecognitionListener{

    private final String tag = "ASREngine";

    // 事件监听
    private AsrEventListener listener;

    public enum RecognitionMode {
        // 单次
        ONESHOT,
        // 持续
        CONTINUOUS,
        HAS_INTENT,
        // 声纹注册
        SPEAKER_ENROLL
    }

    // 语音识别
    private final AsrCore engine;

    public AsrEngine(Context context, AsrEventListener listener) {
        this.listener = listener;
        // engine is final and set only here, so every later delegate call reaches this one core
        // instance.
        engine = AsrCore.create(context);
        // 本地事件监听
        engine.registerListener(this);
    }

    /**
     * 注册回调
     * @param callback
     */
    public void setCallback(AsrCallback callback) {
        engine.setCallback(callback);
    }

    /**
     * 设置日志log等级
     * @param level
     */
    public void setLogLevel(int level) {
        engine.setLogLevel(level);
    }

    /**
     * 设置静音超时，交给服务的 setTimeout（长静音时间）
     * @param timeOut
     */
    public void setSilenceTimeOut(int timeOut) {
        engine.setTimeout(timeOut);
    }

    /**
     * 接收语音识别Intent，启动语音识别
     */
    public synchronized void startAsr(Intent intent) {
        // An intent without extras is dropped with no log and no call to the core, so the caller
        // gets no event back.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        SpeechLog.info(tag, "openASR,args=" + intent.getExtras().toString());
        engine.startFromIntent(intent);
    }

    /**
     * 关闭语音识别
     */
    public synchronized void stopAsr() {
        SpeechLog.info(tag, "closeASR");
        engine.stop();
    }

    /**
     * 取消语音识别
     */
    public synchronized void cancelAsr() {
        engine.cancel();
    }

    @Override
    public void onEvent(int event, Bundle params) {
        // With a null listener the event is lost; this method is the only place where core events
        // leave this class.
        if (listener != null) {
            listener.onEvent(event, params);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {}

    @Override
    public void onBeginningOfSpeech() {}

    @Override
    public void onRmsChanged(float rmsdB) {}

    @Override
    public void onBufferReceived(byte[] buffer) {}

    @Override
    public void onEndOfSpeech() {}

    @Override
    public void onError(int error) {}

    @Override
    public void onResults(Bundle results) {}

    @Override
    public void onPartialResults(Bundle partialResults) {}

    /**
     * Returns whatever the core's writeAudio returns for this handle, unchecked here.
     */
    public int feedData(String handle, byte[] buffer, int len) {
        return engine.writeAudio(handle, buffer, len);
    }

    public String getSessionId() {
        return engine.getSessionId();
    }

    public void endSession(String session, boolean immediate) {
        engine.endSession(session, immediate);
    }
}
