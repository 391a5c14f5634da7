/*
 * Gathers one DetectStatus per layer type: HAL, FRAMEWORK, APP, RECOGNIZE, ALGORITHM and
 * AUDIO_STATE. addStatus files each status by its type, replacing any earlier status of that type.
 * toLogList turns the statuses that are set into log lines, and resolveStatus picks the message to
 * report from the first failing layer in a fixed order.
 */
package com.cm.speech.detect;

import java.util.ArrayList;
import java.util.List;

public class AsrDiagnoseResult {
    /**
     * Each field stays null until addStatus receives a status of its type, so null means that
     * check never reported.
     */
    private DetectStatus halStatus;
    private DetectStatus fwStatus;
    private DetectStatus appStatus;
    private DetectStatus recognizeStatus;
    private DetectStatus algorithmStatus;
    private DetectStatus audioStatus;

    /**
     * Lines follow the fixed field order, not the order in which statuses were added, and unset
     * fields are skipped. Each line joins the type name, the availability name and the status's
     * toString with underscores, so an enabled HAL status starts with HAL_ENABLED_.
     */
    public List<String> toLogList() {
        List<String> result = new ArrayList<String>();
        if (halStatus != null) {
            result.add(halStatus.getType().name() + "_" + halStatus.getStatus().name() + "_" + halStatus.toString());
        }
        if (fwStatus != null) {
            result.add(fwStatus.getType().name() + "_" + fwStatus.getStatus().name() + "_" + fwStatus.toString());
        }
        if (appStatus != null) {
            result.add(appStatus.getType().name() + "_" + appStatus.getStatus().name() + "_" + appStatus.toString());
        }
        if (recognizeStatus != null) {
            result.add(recognizeStatus.getType().name() + "_" + recognizeStatus.getStatus().name() + "_" + recognizeStatus.toString());
        }
        if (algorithmStatus != null) {
            result.add(algorithmStatus.getType().name() + "_" + algorithmStatus.getStatus().name() + "_" + algorithmStatus.toString());
        }
        if (audioStatus != null) {
            result.add(audioStatus.getType().name() + "_" + audioStatus.getStatus().name() + "_"+audioStatus.toString());
        }
        return result;
    }

    public String resolveStatus(String errorInfo) {
        // Checks in the same fixed order and returns otherInfo of the first status that is set and
        // not ENABLED; a check that did not run has none. errorInfo is returned only when none is.
        if (halStatus != null && halStatus.getStatus() != DetectStatus.Availability.ENABLED) {
            return halStatus.otherInfo;
        } else if (fwStatus != null && fwStatus.getStatus() != DetectStatus.Availability.ENABLED) {
            return fwStatus.otherInfo;
        } else if (appStatus != null && appStatus.getStatus() != DetectStatus.Availability.ENABLED) {
            return appStatus.otherInfo;
        } else if (recognizeStatus != null && recognizeStatus.getStatus() != DetectStatus.Availability.ENABLED) {
            return recognizeStatus.otherInfo;
        } else if (algorithmStatus != null && algorithmStatus.getStatus() != DetectStatus.Availability.ENABLED) {
            return algorithmStatus.otherInfo;
        } else if (audioStatus != null && audioStatus.getStatus() != DetectStatus.Availability.ENABLED) {
            return audioStatus.otherInfo;
        } else {
            // This is reached only when every set status is ENABLED. As a result, a run's own
            // errorInfo is hidden by any failing check; for example, an APP status that is not
            // ENABLED returns its otherInfo instead.
            return errorInfo;
        }
    }

    @Override
    public String toString() {
        return "AsrDiagnoseResult{" +
                "halStatus=" + halStatus +
                ", fwStatus=" + fwStatus +
                ", appStatus=" + appStatus +
                ", recognizeStatus=" + recognizeStatus +
                ", algorithmStatus=" + algorithmStatus +
                ", audioStatus=" + audioStatus +
                '}';
    }

    public void addStatus(DetectStatus status) {
        // Reads the type field directly. A null status throws a NullPointerException here, and so
        // does a null type, because switching on a null enum throws.
        switch (status.type) {
            case HAL:
                setHalStatus(status);
                break;
            case FRAMEWORK:
                setFwStatus(status);
                break;
            case APP:
                setAppStatus(status);
                break;
            case RECOGNIZE:
                setRecognizeStatus(status);
                break;
            case ALGORITHM:
                setAlgorithmStatus(status);
                break;
            case AUDIO_STATE:
                setAudioStatus(status);
                break;
            // Types other than the six handled above are dropped without being stored.
            default:
                break;
        }
    }

    public void setHalStatus(DetectStatus halStatus) {
        this.halStatus = halStatus;
    }

    public void setFwStatus(DetectStatus fwStatus) {
        this.fwStatus = fwStatus;
    }

    public void setAppStatus(DetectStatus appStatus) {
        this.appStatus = appStatus;
    }

    public void setRecognizeStatus(DetectStatus recognizeStatus) {
        this.recognizeStatus = recognizeStatus;
    }

    public void setAlgorithmStatus(DetectStatus algorithmStatus) {
        this.algorithmStatus = algorithmStatus;
    }

    public void setAudioStatus(DetectStatus audioStatus) {
        this.audioStatus = audioStatus;
    }
}
