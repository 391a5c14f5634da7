/*
 * Runs on AudioRecordSource's executor, reading PCM chunks from the shared AudioRecord and passing
 * each to a DataListener. Before looping it calls prepareRecord, which sets the source's working
 * flag and zeroes its retry count. It reads into pooled PcmAudioData buffers while the source
 * keeps working and leaves on the first read that returns zero or less. A negative read while
 * still working, or a recorder that isn't recording when the task starts, makes the source rebuild
 * itself through resetRecord.
 */
package com.cm.speech.audio2.source;

import android.media.AudioRecord;

import com.cm.speech.audio.AudioData;
import com.cm.speech.audio.PcmAudioData;
import com.cm.speech.log.SpeechLog;

public class RecordTask implements Runnable{

    private AudioRecordSource recorder;
    private DataListener listener;
    private final int BUFFER_SIZE = 2048;

    public RecordTask(AudioRecordSource recorder, DataListener listener) {
        this.recorder = recorder;
        this.listener = listener;
    }

    @Override
    public void run() {
        // An interrupt before the task starts, as from shutdownNow, releases the recorder and
        // exits without reading.
        if (Thread.currentThread().isInterrupted()) {
            recorder.releaseAudioRecord();
            SpeechLog.warn("RecordTask", "RecordTask thread isInterrupted,");
            return;
        }
        AudioRecord audioRecord = recorder.getAudioRecord();
        if (audioRecord == null) {
            SpeechLog.warn("RecordTask", "RecordTask AudioRecord is null");
            return;
        }

        if (recorder.isRecording()) {
            int readSize = 0;
            // Must come before the loop, since it sets the working flag the loop tests.
            recorder.prepareRecord();
            while (recorder.isWorking()) {
                PcmAudioData audioData = obtainBuffer();
                byte[] buffer = audioData.getData();
                readSize = audioRecord.read(buffer, 0, buffer.length);
                if (readSize > 0) {
                    if (listener != null) {
                        // The length marks how much of the buffer the read filled, so the listener
                        // uses only those bytes.
                        audioData.setLength(readSize);
                        listener.onAudioData(audioData);
                    }
                } else if (readSize <= 0) {
                    // A read of 0 also ends the loop, but the reset below happens only for a
                    // negative result, so after 0 the task just ends.
                    break;
                }
            }
            // Only a failed read while still working resets the recorder; after shutdown (working
            // cleared, recorder released) the task just ends.
            if (readSize < 0 && recorder.isWorking()) {
                SpeechLog.warn("RecordTask", "read audio data error=" + readSize);
                recorder.resetRecord();
            }
        }else{
            SpeechLog.warn("RecordTask", "run record task, state error ");
            // resetRecord rebuilds the recorder and submits a new run of this task, which starts
            // after the current run returns.
            recorder.resetRecord();
        }
    }

    /**
     * Falls back to a new 2048-byte array when the pool has no buffer to give.
     */
    private PcmAudioData obtainBuffer(){
        PcmAudioData audioData = PcmAudioData.obtain();
        if(audioData == null){
            audioData = new PcmAudioData(new byte[BUFFER_SIZE]);
        }
        return audioData;
    }

    public interface DataListener {
        void onAudioData(AudioData data);
    }
}
