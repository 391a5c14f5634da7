/*
 * Reports APP status from AudioDataManager's read and write health. If the host's last record time
 * is more than five seconds old, it reports BLOCKED instead, without asking the manager.
 */
package com.cm.speech.detect.task;

import com.cm.speech.audio.AudioDataManager;
import com.cm.speech.detect.DetectStatus;
import com.cm.speech.detect.DiagnoseHost;

public class AppTask implements DiagnoseTask {

    private DiagnoseHost host;

    public AppTask(DiagnoseHost host) {
        this.host = host;
    }

    @Override
    public DetectStatus call() throws Exception {
        return runCheck();
    }

    public DetectStatus runCheck() throws Exception {
        DetectStatus status = new DetectStatus(DetectStatus.DetectSource.APP);

        if (!isTimedOut()) {
            AudioDataManager control = AudioDataManager.getInstance();
            boolean success = control.isReadNormal() && control.isWriteNormal();
            status.setStatus(success ? DetectStatus.Availability.ENABLED : DetectStatus.Availability.DISABLED);
        } else {
            status.setStatus(DetectStatus.Availability.BLOCKED);
        }
        // DISABLED and BLOCKED both get the same explanation in otherInfo.
        if (status.getStatus() != DetectStatus.Availability.ENABLED) {
            status.otherInfo = "audio read and write call exception";
        }

        return status;
    }

    // More than 5 seconds since the host's last recorded activity.
    private boolean isTimedOut() {
        // A null host leaves elapsed at 0, so the check never times out. With a record time 6000
        // ms ago, 6000 > 5000 gives BLOCKED; exactly 5000 does not.
        long elapsed = 0L;
        if (host != null) {
            elapsed = System.currentTimeMillis() - host.getRecordTime();
        }
        return elapsed > 5000L;
    }

    @Override
    public void release() {
        //ignore
    }

}
