/*
 * Captures framework logcat output for a fixed set of tags into a log file named from "framework".
 * fetchLog blocks its thread until stop destroys the logcat process. It returns null when the
 * capture ran, or an error message when it could not start.
 */
package com.cm.speech.detect.probe;

import com.cm.speech.log.SpeechLog;

public class FrameworkLogger {

    private static String[] logTags = {
            "aud_wrapper",
            "LanbaoService_naitve",
            "AudioService",
            "AudioSystem",
            "A2dpSinkStateMachine",
            "BluetoothStateReceiver",
            "BluetoothManagerService",
            "BluetoothAvrcpControllerJni",
            "LanbaoService",
            "WifiStateMachine",
            "MediaRecorder",
            "SystemServiceManager",
            "ActivityManagerService",
            "SystemServer"
    };

    private LogFetcher.LogcatCommand command;

    public FrameworkLogger() {
        command = new LogFetcher().newCommand();
    }

    public String fetchLog() {
        try {
            command.begin()
                    .beginFilter()
                    .addTag(joinTags())
                    .applyFilters()
                    .setOutputPath("framework")
                    .addErrorFilter()
                    .execute();
            return null;
        } catch (Exception ex) {
            String error = "create framework log error = " + ex.getMessage();
            SpeechLog.warn("DetectFramework", error);
            return error;
        }
    }

    private static String joinTags() {
        StringBuilder sb = new StringBuilder();
        // Each tag is followed by a space, so the 14 tags become one string like "aud_wrapper
        // LanbaoService_naitve ... SystemServer ", which is passed to a single addTag call.
        for (String tag : logTags) {
            sb.append(tag).append(" ");
        }
        return sb.toString();
    }

    public void stop() {
        if (command != null) {
            command.stop();
        }
    }

}
