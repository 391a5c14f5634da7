/*
 * Owns an Android AudioRecord on the microphone and a single-thread executor that runs one
 * RecordTask to pull PCM from it. start, under a lock, releases any earlier recorder, creates and
 * starts a new one with 16-bit PCM and a 160000-byte buffer, then submits the task if recording
 * began. Otherwise it waits 500 ms and tries again, up to three retries, and then reports failure
 * through the error listener. The volatile working flag is shared with RecordTask: its read loop
 * runs while the flag is set, and shutdown clears it, releases the recorder and interrupts the
 * executor.
 */
package com.cm.speech.audio2.source;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.cm.speech.engine.ResultCallback;
import com.cm.speech.log.SpeechLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecordSource {

    private final ExecutorService executor;
    private final RecordTask recordTask;
    private final int sampleRate;
    private int channelConfig;
    private AudioRecord audioRecord;
    /**
     * Set by start and prepareRecord, cleared by retryStart, resetRecord and shutdown, and read on
     * the executor thread.
     */
    private volatile boolean working;
    /**
     * The monitor is reentrant, so resetRecord and retryStart may call start, which calls
     * releaseAudioRecord, while the lock is already held.
     */
    private final Object lock = new Object();
    /**
     * Reset only by prepareRecord once a task begins reading, so it counts failed starts in a row.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    private ResultCallback errorListener;

    public AudioRecordSource(int sampleRate, int channelConfig, RecordTask.DataListener listener) {
        this.working = false;
        this.executor = Executors.newSingleThreadExecutor();
        this.recordTask = new RecordTask(this, listener);
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
    }

  //1初始化 2 录音
    public void start() {
        synchronized (lock) {
            // A second start while the flag is set is ignored; resetRecord and retryStart clear
            // the flag first so that they can restart.
            if (working) {
                SpeechLog.info("AudioRecordSource", "mAudioRecord isWorking");
                return;
            }
            working = true;
            releaseAudioRecord();
            createAudioRecord();
            submitRecordTask();
        }
    }

    private void createAudioRecord() {
        // If the constructor throws, status stays 0, which is not STATE_INITIALIZED, so
        // startRecording is skipped and submitRecordTask falls to a retry.
        int status = 0;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, 160000);//音频保存的深度 AudioFormat.ENCODING_PCM_16BIT
            status = audioRecord.getState();
            SpeechLog.info("AudioRecordSource", "mAudioRecord create");
        } catch (IllegalArgumentException e) {
            SpeechLog.warnThrowable("AudioRecordSource", e);
        }
        if (status == AudioRecord.STATE_INITIALIZED) {
            try {
                audioRecord.startRecording();
                SpeechLog.info("AudioRecordSource", "mAudioRecord startRecording");
            } catch (IllegalStateException e) {
                SpeechLog.warnThrowable("AudioRecordSource", e);
            }
        }
    }

    public boolean isRecording() {
        // False while no recorder has been created, e.g. when its constructor threw.
        return audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    private void submitRecordTask() {
        if (isRecording()) {
            try {
                // The same RecordTask instance is submitted each time; with one worker thread, a
                // new submission queues until the running one returns.
                executor.submit(recordTask);
                SpeechLog.info("AudioRecordSource", "begin work with mAudioRecord");
            } catch (RejectedExecutionException e) {
                SpeechLog.errorThrowable("AudioRecordSource", e);
            }
        } else {
            retryStart();
        }
    }

    public boolean isWorking() {
        return working;
    }

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    public void releaseAudioRecord() {
        synchronized (lock) {
            if (audioRecord != null) {
                audioRecord.release();
                SpeechLog.info("AudioRecordSource", "mAudioRecord.release()");
            }
        }
    }

    public void resetRecord() {
        SpeechLog.info("AudioRecordSource", "resetRecord");
        synchronized (lock) {
            // Clearing the flag first keeps start from returning early. When called from
            // RecordTask on the executor thread, the new task queues behind the one still running.
            working = false;
            this.start();
        }
    }

    public void prepareRecord() {
        working = true;
        retryCount.set(0);
    }

    /**
     * Runs inside start's synchronized block, so the 500 ms sleep holds the lock. getAndIncrement
     * sees 0, 1 and 2 on three retries, which log 1, 2 and 3; the fourth failure sees 3 and
     * reports an error.
     */
    private void retryStart() {
        working = false;
        if (retryCount.getAndIncrement() < 3) {
            SpeechLog.info("AudioRecordSource", "retry start AudioRecord=" + retryCount.get());
            try {
                Thread.sleep(500);
                start();
            } catch (InterruptedException e) {
                SpeechLog.errorThrowable("AudioRecordSource", e);
            }
        } else {
            // With no listener set, a final failure only leaves working false.
            if (errorListener != null)
                errorListener.onResult("AudioRecord init fail", true);
        }
    }

    public String describeState() {
        if (audioRecord == null) {
            return " indicates AudioRecord is not created";
        }
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            return " indicates AudioRecord state is not successfully initialized " + " status = " + audioRecord.getRecordingState();
        } else if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            return " indicates AudioRecord recording state is not recording " + " status = " + audioRecord.getRecordingState();
        }
        return "other error " + " status = " + audioRecord.getRecordingState();
    }

    public void shutdown() {
        synchronized (lock) {
            working = false;
            releaseAudioRecord();
            // shutdownNow interrupts the running RecordTask; with working already false its read
            // loop ends.
            executor.shutdownNow();
        }
    }

    public void setErrorListener(ResultCallback errorListener) {
        this.errorListener = errorListener;
    }
}
