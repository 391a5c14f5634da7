/*
 * Turns the framework log capture into a FRAMEWORK status: ENABLED when fetchLog returns no error,
 * DISABLED with the error text otherwise. The status is always added to owner.
 */
package com.cm.speech.detect.task;

import android.text.TextUtils;

import com.cm.speech.detect.AsrDiagnoseResult;
import com.cm.speech.detect.DetectStatus;
import com.cm.speech.detect.probe.FrameworkLogger;

public class FrameworkTask implements DiagnoseTask {

    private AsrDiagnoseResult owner;
    private FrameworkLogger logger;

    public FrameworkTask(AsrDiagnoseResult owner) {
        this.owner = owner;
        logger = new FrameworkLogger();
    }

    @Override
    public DetectStatus call() throws Exception {
        return runCheck();
    }

    public DetectStatus runCheck() throws Exception {
        DetectStatus status = new DetectStatus(DetectStatus.DetectSource.FRAMEWORK);
        // Blocks until release stops the logger, because fetchLog waits for logcat to exit.
        String error = logger.fetchLog();
        status.setStatus(TextUtils.isEmpty(error) ? DetectStatus.Availability.ENABLED : DetectStatus.Availability.DISABLED);
        // On success this stores null in otherInfo.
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
