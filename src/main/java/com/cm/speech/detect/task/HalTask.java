/*
 * Maps the HAL log capture onto a HAL status: ENABLED if fetchLog returns an empty or null error,
 * otherwise DISABLED with the message. The status is added to owner either way.
 */
package com.cm.speech.detect.task;

import android.text.TextUtils;

import com.cm.speech.detect.AsrDiagnoseResult;
import com.cm.speech.detect.DetectStatus;
import com.cm.speech.detect.probe.HalLogger;

public class HalTask implements DiagnoseTask {

    private AsrDiagnoseResult owner;

    private final HalLogger logger;

    public HalTask(AsrDiagnoseResult owner) {
        this.owner = owner;
        logger = new HalLogger();
    }

    @Override
    public DetectStatus call() throws Exception {
        return runCheck();
    }

    public DetectStatus runCheck() throws Exception {
        DetectStatus status = new DetectStatus(DetectStatus.DetectSource.HAL);
        // Does not return until release calls logger.stop or logcat exits by itself, so runCheck
        // occupies its thread for the whole capture.
        String error = logger.fetchLog();
        status.setStatus(TextUtils.isEmpty(error) ? DetectStatus.Availability.ENABLED : DetectStatus.Availability.DISABLED);
        status.otherInfo = error;
        owner.addStatus(status);
        return status;
    }

    @Override
    public void release() {
        if (logger != null) {
            logger.stop();
        }
    }
}
