/*
 * Links an OrionAsr recognizer to the voice input manager: start opens the recognizer connection
 * when none is marked and then runs the shared capture task on a new thread, while the recognizer
 * callbacks feed partial text into the composing text and pass the final text on to translation.
 * The connected flag follows the connect and disconnect callbacks. The recognizing flag is set
 * when capture starts and cleared only by a usable final result. In the capture task, state 2
 * keeps it reading audio and state 3 ends its loop.
 */
package com.android.inputmethod.asr;

import android.content.Context;
import android.text.TextUtils;

import com.cm.speech.asr.typewriting.IAsrLifeCycleListener;
import com.cm.speech.asr.typewriting.IRecognizerListener;
import com.cm.speech.asr.typewriting.OrionAsr;
import com.cm.speech.asr.typewriting.RecognizeResult;

public class AsrController implements IAsrLifeCycleListener, IRecognizerListener {
    private OrionAsr asr;

    private AudioCaptureTask audioTask;
    // 是否已经建立连接
    private boolean connected;
    // 是否正在识别
    private boolean recognizing = false;

    AsrController(Context context) {
        this.asr = new OrionAsr(context, this);
        // 设置监听回调
        this.asr.registerAsrLifeCycleListener(this);
        this.audioTask = new AudioCaptureTask(asr, 1);
    }

    public void start() {
        if (connected) {
            startRecognition();
        } else {
            this.asr.startAsr();
            startRecognition();
        }
    }

    /**
     * Does nothing unless the manager is still listening, so a stop that arrives first prevents
     * capture; state 2 is set before the thread starts so that its read loop runs.
     */
    private void startRecognition() {
        if (VoiceInputManager.getInstance().isListening()) {
            VoiceInputManager.getInstance().showRecordingUi();
            audioTask.setState(2);
            new Thread(audioTask).start();
            recognizing = true;
        }
    }

    public void stopRecording() {
        audioTask.setState(3);
    }

    @Override
    public void onResultPartial(RecognizeResult result) {
        if (result == null) {
            return;
        }
        String text = result.getResult();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Drops the first and last character, so a 5-character result becomes its middle 3.
        text = text.substring(1, text.length() - 1);
        VoiceInputManager.getInstance().updateComposingText(text);
    }

    @Override
    public void onFinalResult(RecognizeResult result) {
        if (!recognizing) {
            return;
        }
        if (result == null) {
            return;
        }
        String text = result.getResult();
        // More than two characters are required so that at least one is left after trimming; a
        // length of 3 leaves 1.
        if (TextUtils.isEmpty(text) || text.length() <= 2) {
            return;
        }
        text = text.substring(1, text.length() - 1);
        VoiceInputManager.getInstance().translate(text);
        recognizing = false;
    }

    @Override
    public void onFinish(String message) {
        asr.closeAsr();
    }

    @Override
    public void onAsrDisconnect() {
        // With the flag cleared, the next start calls startAsr again before capturing.
        connected = false;
        this.asr.closeAsr();
    }

    @Override
    public void onAsrConnect() {
        connected = true;
        // A capture already started by start (it waits for this connection) is not started twice.
        if (!recognizing) {
            startRecognition();
        }
    }
}
