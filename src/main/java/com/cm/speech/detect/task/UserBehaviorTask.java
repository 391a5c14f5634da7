/*
 * Plays a user-detection PCM file through AudioDataManager, waits 30 seconds, then stops playback.
 * It returns a USER_BEHAVIOR status whose verdict is never set, so it stays UNKNOWN.
 */
package com.cm.speech.detect.task;

import com.cm.speech.audio.AudioDataManager;
import com.cm.speech.detect.DetectStatus;
import com.cm.speech.detect.DiagnoseHost;

public class UserBehaviorTask implements DiagnoseTask {


    private final DiagnoseHost host;
    private final Object lock = new Object();

    public UserBehaviorTask(DiagnoseHost host) {
        this.host = host;
    }

    @Override
    public DetectStatus call() throws Exception {
        return runCheck();
    }

    public DetectStatus runCheck() throws Exception {
        DetectStatus status = new DetectStatus(DetectStatus.DetectSource.USER_BEHAVIOR);

        try {
            AudioDataManager.getInstance().playPcm("/sdcard/Kratos/detect/asr_detect_user.pcm");
            synchronized (lock) {
                // lock is private and nothing in this class notifies it, so the wait normally runs
                // the full 30 seconds. An interrupt ends it early and skips the stop call below.
                lock.wait(30 * 1000);
            }
            AudioDataManager.getInstance().stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return status;
    }

    @Override
    public void release() {
        AudioDataManager.getInstance().stop();
    }
}
