/*
 * Records microphone audio at 16000 Hz and streams it into an OrionAsr session for as long as its
 * state stays 2, reporting a loudness value for each read. Another thread ends the capture by
 * setting state 3, after which the recorder is released and the session closed.
 */
package com.android.inputmethod.asr;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.cm.speech.asr.typewriting.OrionAsr;

public class AudioCaptureTask implements Runnable {
    // 缓冲区字节大小
    private int minBufferSize;
    private OrionAsr asr;
    /**
     * Volatile so that a setState(3) from another thread is seen by the read loop.
     */
    private volatile int state;
    private AudioRecord audioRecord;

    AudioCaptureTask(OrionAsr asr, int state) {
        this.minBufferSize = AudioRecord.getMinBufferSize(16000, 2, 2);
        this.asr = asr;
        this.state = state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void run() {
        String sessionId = asr.createSession();
        // Without a session no recorder is created and the state is set to 3.
        if (TextUtils.isEmpty(sessionId)) {
            setState(3);
            return;
        }
        // A recorder per capture, released when the capture ends.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, 2, 2, this.minBufferSize);
        audioRecord.startRecording();
        byte[] buffer = new byte[minBufferSize];
        while (state == 2) {
            int bufferReadSize = audioRecord.read(buffer, 0, buffer.length);
            if (bufferReadSize > 0) {
                long sumOfSquares = 0;
                // 将 buffer 内容取出，进行平方和运算
                for (byte b : buffer) {
                    sumOfSquares += b * b;
                }
                // 平方和除以读取的数据长度，得到音量大小
                double decibel = 10 * Math.log10(sumOfSquares / (double) bufferReadSize);
                VoiceInputManager.getInstance().updateVolume(decibel * 5);

                asr.offerData(sessionId, buffer, bufferReadSize);
            }
        }
        audioRecord.stop();
        audioRecord.release();
        asr.closeSession(sessionId, false);
    }
}
