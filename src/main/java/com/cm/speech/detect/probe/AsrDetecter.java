/*
 * Drives an audio self-test. setDetecting starts the player, which first calls onPrePlay so the
 * control is told which PCM file to play, then plays its own asset to completion. After that it
 * waits two seconds, stops the control and reports the current detecting flag to the listener.
 * Because PcmPlayer calls back into this object synchronously, all of this, including the listener
 * call, runs on the caller's thread before setDetecting returns. release frees the player and the
 * control and then notifies the callback.
 */
package com.cm.speech.detect.probe;

import android.content.Context;

import com.cm.speech.log.SpeechLog;

public class AsrDetecter implements PcmPlayer.PlayerCallback {

    private boolean started;
    private ResultListener listener;
    private PcmPlayer player;
    private DetectControl control;
    private DetectCallback callback;

    public AsrDetecter(Context context, DetectControl control, DetectCallback callback) {
        started = false;

        player = new PcmPlayer(context);
        player.setListener(this);

        this.control = control;
        this.callback = callback;
    }


    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setDetecting(boolean enable) {
        this.started = enable;
        SpeechLog.info("AsrDetecter", "startDetecter execute = " + enable);
        if (this.callback != null) {
            if (enable) {
                this.callback.onStart();
            } else {
                this.callback.onStop();
            }
        }

        // Starting the player calls onPrePlay first and, once the stream has been written,
        // onPlayComplete; both run before start returns.
        if (player != null) {
            player.start();
        }
    }


    @Override
    public void onPlayComplete() {
        try {
            // The control is stopped two seconds after the player finishes; an interrupt only cuts
            // the pause short, and the steps below still run.
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        if (control != null) {
            control.stop();
        }

        if (listener != null) {
            listener.onResult(started);
        }
    }

    public void stop() {
        if (control != null) {
            control.stop();
        }
        release();
    }

    public void release() {
        if (player != null) {
            player.release();
        }
        if (control != null) {
            control.release();
        }
        if (callback != null) {
            callback.onRelease();
        }
        SpeechLog.info("AsrDetecter", "release execute = " + started);
    }

    @Override
    public void onPrePlay() {
        if (control != null) {
            // The detecting flag picks which of the two files the control plays.
            String pcmData = started ? "/sdcard/Kratos/detect/asr_detect_speaker_sdk.pcm"
                    : "/sdcard/Kratos/detect/asr_detect_mic_sdk.pcm";
            control.playPcm(pcmData);
        }
    }

    public interface ResultListener {
        void onResult(boolean available);
    }


}
