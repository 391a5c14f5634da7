/*
 * Checks the audio algorithm by running an AsrDetecter twice: first with detection off, then,
 * after a one-second pause, with it on. The detecter uses AudioDataManager as its playback control
 * and the host's path switcher for start, stop and release notices. When playback completes, both
 * passes run inside runCheck's own call chain, so runCheck returns only after the result is
 * reported.
 */
package com.cm.speech.detect.task;

import com.cm.speech.audio.AudioDataManager;
import com.cm.speech.audio2.AudioPathSwitcher;
import com.cm.speech.detect.AsrDiagnoseResult;
import com.cm.speech.detect.DetectStatus;
import com.cm.speech.detect.DiagnoseHost;
import com.cm.speech.detect.probe.AsrDetecter;

public class AlgorithmTask implements AsrDetecter.ResultListener, DiagnoseTask {

    private AsrDetecter detecter;
    private final DetectStatus status;
    private AsrDiagnoseResult owner;

    public AlgorithmTask(AsrDiagnoseResult owner, DiagnoseHost host) {
        status = new DetectStatus(DetectStatus.DetectSource.ALGORITHM);
        initDetecter(host);
        this.owner = owner;
    }


    private void initDetecter(DiagnoseHost host) {
        if (host != null) {
            AudioPathSwitcher switcher = host.getAudioPathSwitcher();
            AudioDataManager control = AudioDataManager.getInstance();
            if (switcher != null && control != null && host.getAppContext() != null) {
                detecter = new AsrDetecter(host.getAppContext(), control, switcher);
                detecter.setListener(this);
            }
        }
    }

    @Override
    public DetectStatus call() throws Exception {
        return runCheck();
    }

    public DetectStatus runCheck() throws Exception {
        if (detecter != null) {
            // Trace: the first pass ends in onResult(false), which starts the second pass. That
            // pass ends in onResult(true), which marks the status ENABLED and adds it to owner. If
            // the player cannot open its asset, neither call happens and the status stays UNKNOWN.
            detecter.setDetecting(false);
        } else {
            // A missing host, switcher, manager or context leaves detecter null, which leads here.
            status.setStatus(DetectStatus.Availability.DISABLED);
            status.otherInfo = "init asr detect failure";
            owner.addStatus(status);
        }
        return status;
    }

    @Override
    public void onResult(boolean available) {
        if (detecter != null) {
            if (!available) {
                // Retry once more with detection enabled.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                detecter.setDetecting(true);
            } else {
                detecter.stop();
                status.setStatus(DetectStatus.Availability.ENABLED);
                owner.addStatus(status);
            }
        }
    }

    @Override
    public void release() {
        if (detecter != null) {
            detecter.stop();
        }
        // This runs even after onResult has reported ENABLED, so owner can receive the same status
        // object twice, the second time as DISABLED.
        status.setStatus(DetectStatus.Availability.DISABLED);
        status.otherInfo = "play pcm stop";
        owner.addStatus(status);
    }

}
