/*
 * Reports AUDIO_STATE as ENABLED while AudioDataManager is recording; otherwise DISABLED, with the
 * manager's record state text as the reason.
 */
package com.cm.speech.detect.task;

import com.cm.speech.audio.AudioDataManager;
import com.cm.speech.detect.DetectStatus;

public class AudioStateTask implements DiagnoseTask {

    /**
     * One status object is reused, so each call overwrites its verdict and returns the same
     * instance.
     */
    private DetectStatus status;

    public AudioStateTask() {
        status = new DetectStatus(DetectStatus.DetectSource.AUDIO_STATE);
    }

    @Override
    public DetectStatus call() throws Exception {
        return runCheck();
    }

    public DetectStatus runCheck() throws Exception {
        AudioDataManager audio = AudioDataManager.getInstance();
        if (audio.isRecording()) {
            status.setStatus(DetectStatus.Availability.ENABLED);
        } else {
            status.setStatus(DetectStatus.Availability.DISABLED);
            status.otherInfo = audio.getRecordState();
        }

        return status;
    }

    @Override
    public void release() {
        //ignore
    }
}
