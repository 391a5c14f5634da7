/*
 * Captures logcat output for the single tag from getTag into a file named from "hal". fetchLog
 * blocks until stop destroys the process, then returns null; it returns an error message if the
 * capture cannot start.
 */
package com.cm.speech.detect.probe;

import com.cm.speech.log.SpeechLog;

public class HalLogger {

    private final LogFetcher.LogcatCommand command;

    public HalLogger() {
        command = new LogFetcher().newCommand();
    }

    public String fetchLog() {
        try {
            command.begin()
                    .beginFilter()
                    .addTag(getTag())
                    .applyFilters()
                    .setOutputPath("hal")
                    .addErrorFilter()
                    .execute();
            // Reached only after logcat has exited, which normally follows a call to stop.
            return null;
        } catch (Exception ex) {
            String error = "create hal log error = " + ex.getMessage();
            SpeechLog.warn("DetectHAL", error);
            return error;
        }
    }

    public void stop() {
        if (command != null) {
            command.stop();
        }
    }

    public String getTag() {
        return "aud_wrapper";
    }
}
