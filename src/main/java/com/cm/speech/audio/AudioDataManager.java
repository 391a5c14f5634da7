/*
 * Process-wide hub between audio capture and recognition. An AudioRecordSource pushes chunks into
 * onAudioData, which time-stamps each chunk, queues it for recognition unless suppressed and also
 * hands it to the DetectRecorder. Consumers take chunks with pollAudioData. feedDiagnoseSource
 * instead fills the same queue from a diagnose source while live chunks are suppressed. The queue
 * is bounded at 100 and offers never block, and isWriteNormal exposes whether the last live offer
 * succeeded.
 */
package com.cm.speech.audio;

import android.content.Context;

import com.cm.speech.audio2.DetectRecorder;
import com.cm.speech.audio2.source.AudioRecordSource;
import com.cm.speech.audio2.source.DiagnoseCallback;
import com.cm.speech.audio2.source.DiagnoseRecordSource;
import com.cm.speech.audio2.source.RecordTask;
import com.cm.speech.detect.probe.DetectControl;
import com.cm.speech.engine.ResultCallback;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.util.Listener;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioDataManager implements DetectControl, RecordTask.DataListener, Listener{

    /**
     * While this is true, live chunks are not queued, but the DetectRecorder still receives them.
     */
    private AtomicBoolean suppressed;

    /**
     * With capacity 100, offer fails instead of blocking, so a full queue loses the newest chunk.
     */
    private final BlockingQueue<AudioData> audioQueue = new ArrayBlockingQueue<AudioData>(100);

    private AudioRecordSource recordSource;

    private DetectRecorder detectRecorder;

    private ResultCallback callback;

    private volatile long recordTime;

    /**
     * Holds the outcome of the most recent live offer and is left unchanged while suppressed.
     */
    private volatile boolean writeNormal = true;

    private AudioDataManager() {
        suppressed = new AtomicBoolean(false);
        detectRecorder = new DetectRecorder();
    }

    public static AudioDataManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void startRecord(int recordChannel){
        startRecordService(recordChannel);
    }

    public synchronized void startRecordService(int recordChannel){
        SpeechLog.debug("AudioDataManager", "startRecordService:recordChannel = " + recordChannel);
        // The source is created once and reused. Later calls only update its error listener and
        // start it again, so recordChannel is ignored after the first call.
        if (recordSource == null) {
            recordSource = new AudioRecordSource(16000, recordChannel, this);
        }
        // callback is null here if setResultCallback has not been called yet.
        recordSource.setErrorListener(callback);
        recordSource.start();
    }

    @Override
    public void onAudioData(AudioData data) {
        recordTime = System.currentTimeMillis();
        if (!suppressed.get()) {
            writeNormal = audioQueue.offer(data);
        }
        if (detectRecorder != null) {
            detectRecorder.writeAudio(data.getData(), data.getLength());
        }
    }


    public synchronized AudioData pollAudioData() throws InterruptedException {
        // Waits up to 2 seconds and returns null if nothing arrives. The instance lock is held
        // during the wait, so checkQueue and offerSilence block for that time.
        return audioQueue.poll(2, TimeUnit.SECONDS);
    }

    public synchronized boolean checkQueue() {
        int size = audioQueue.size();
        AudioData item = null;
        // At most one chunk is removed. The method returns false only when the queue looked
        // non-empty but no chunk was taken within 200 ms, an interrupt included; an empty queue
        // returns true at once.
        if (size > 0) {
            try {
                item = audioQueue.poll(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (item == null)
                return false;
        } else {
            return true;
        }
        return true;
    }

    public synchronized boolean offerSilence() {
        // Offers 2048 zero bytes counted at full length; the result is false when the queue is
        // full.
        byte[] silence = new byte[2048];
        return audioQueue.offer(new PcmAudioData(silence));
    }

    @Override
    public void playPcm(String result) {
        detectRecorder.playPcm(result);
    }

    @Override
    public void stop() {
        detectRecorder.stop();
    }

    @Override
    public void release() {
        detectRecorder.release();
    }

    public boolean isRecording(){
        return recordSource != null && recordSource.isRecording();
    }

    @Override
    public void onEvent() {
        // A listener event stops recording but keeps the source object, so startRecordService
        // reuses it.
        stopRecordService();
    }

    public void stopRecordService(){
        if(recordSource != null) {
            recordSource.shutdown();
        }
    }

    public String getRecordState(){
        return recordSource != null ? recordSource.describeState() : " indicates AudioRecord is not created";
    }

    public boolean isReadNormal() {
        return recordSource != null && recordSource.isWorking();
    }

    public boolean isWriteNormal() {
        return writeNormal;
    }

    /**
     * Time of the last recorded chunk in ms, 0 before the first.
     */
    public long getRecordTime() {
        return recordTime;
    }

    /**
     * While enabled, live chunks skip the recognition queue, as during a diagnose source.
     */
    public void setSilenceEnabled(boolean enabled) {
        suppressed.set(enabled);
    }

    /**
     * This only logs; the timeout is not stored.
     */
    public void setVadTimeout(int timeout) {
        SpeechLog.debug("AudioDataManager", "setVadTimeout:" + timeout);
    }

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * creation thread-safe.
     */
    private static class InstanceHolder{
        private static final AudioDataManager INSTANCE = new AudioDataManager();
    }

    /**
     * Runs on the caller's thread until the diagnose source is exhausted. Suppression is set back
     * to false afterwards even if it was on before, and it stays on if drainSource throws.
     */
    public void feedDiagnoseSource(Context context, DiagnoseCallback callback) {
        DiagnoseRecordSource diagnoseRecordSource = new DiagnoseRecordSource(context, callback);
        suppressed.set(true);
        drainSource(diagnoseRecordSource);
        suppressed.set(false);
    }

    private void drainSource(DiagnoseRecordSource diagnoseRecordSource) {
        int length = 0;
        // Each read gets a fresh 2048-byte buffer because queued chunks keep a reference to their
        // array. Reading stops at the first length of 0 or less, and an offer that finds the queue
        // full is not retried.
        do {
            byte[] buf = new byte[2048];
            length = diagnoseRecordSource.readPcm(buf);
            if (length > 0) {
                audioQueue.offer(new PcmAudioData(buf, length));
            }
        } while (length > 0);
        diagnoseRecordSource.close();
    }

    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
