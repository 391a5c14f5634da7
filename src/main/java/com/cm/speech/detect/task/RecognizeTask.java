/*
 * Tests wake-up recognition by feeding a diagnostic audio source through AudioDataManager while
 * silence is enabled on the host. onWakeUp records when a wake-up arrives. The source's onClosed
 * callback checks that time against the test window and wakes the thread waiting in runDiagnose.
 * After that wait, the recognizer log capture decides the final status, which is added to owner.
 * release turns silence off and stops the capture.
 */
package com.cm.speech.detect.task;

import android.text.TextUtils;

import com.cm.speech.audio.AudioDataManager;
import com.cm.speech.audio2.source.DiagnoseCallback;
import com.cm.speech.detect.AsrDiagnoseResult;
import com.cm.speech.detect.AsrDoctor;
import com.cm.speech.detect.DetectStatus;
import com.cm.speech.detect.DiagnoseHost;
import com.cm.speech.detect.probe.RecognizeLogger;
import com.cm.speech.log.SpeechLog;

public class RecognizeTask implements AsrDoctor.DiagnoseListener, DiagnoseTask {

    private final RecognizeLogger logger;
    private final DiagnoseHost host;
    private AsrDiagnoseResult owner;
    private final DetectStatus status;
    private long startTime;
    private long wakeTime;
    private final Object lock = new Object();

    public RecognizeTask(DiagnoseHost host, AsrDiagnoseResult owner) {
        this.host = host;
        this.owner = owner;
        logger = new RecognizeLogger();
        status = new DetectStatus(DetectStatus.DetectSource.RECOGNIZE);
    }

    @Override
    public DetectStatus call() throws Exception {
        return runDiagnose();
    }


    public DetectStatus runDiagnose() throws Exception {
        if (host != null) {
            host.setSilenceEnabled(true);
        }
        startTest(new DiagnoseCallback() {
            @Override
            public void onClosed() {
                long cur = System.currentTimeMillis();
                SpeechLog.info("DiagnoseRecognizeTask", "testStartTime = " + startTime + " wakeUpTime = " + wakeTime + " cur = " + cur);
                // Example: startTime 1000, wakeTime 1500 and cur 2000 pass the check. A wakeTime
                // still at 0, because no wake-up arrived, fails it and leaves the status
                // unchanged.
                if (wakeTime > startTime && wakeTime < cur) {
                    status.setStatus(DetectStatus.Availability.ENABLED);
                }
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        // Wait up to 10 seconds for the test to finish.
        synchronized (lock) {
            // Returns on a notify or after 10 seconds alike; if onClosed notifies before this wait
            // starts, the full 10 seconds pass.
            lock.wait(10000);
        }
        reportResult(status);
        return status;
    }

    private void reportResult(DetectStatus result) {
        String error = logger.fetchLog();
        // This overwrites any status that onClosed set. Because fetchLog waits for logcat to end,
        // this call returns only after stopTest stops the logger or the capture fails to start.
        result.setStatus(TextUtils.isEmpty(error) ? DetectStatus.Availability.ENABLED : DetectStatus.Availability.DISABLED);
        result.otherInfo = error;
        owner.addStatus(result);
    }

    public void stopTest() {
        if (host != null) {
            host.setSilenceEnabled(false);
        }

        if (logger != null) {
            logger.stop();
        }
    }

    @Override
    public void onWakeUp() {
        wakeTime = System.currentTimeMillis();
    }

    private void startTest(DiagnoseCallback callback) {
        AudioDataManager.getInstance().feedDiagnoseSource(host.getAppContext(), callback);
        // Taken after feedDiagnoseSource returns. A wake-up reported during that call is earlier than
        // startTime and is not counted.
        startTime = System.currentTimeMillis();
    }


    @Override
    public void release() {
        stopTest();
    }
}
