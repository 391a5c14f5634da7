/*
 * Captures logcat lines for the tag from getTag into a file named from "recognise". fetchLog
 * blocks until stop destroys the process, then returns null. If the capture cannot start, it
 * returns an error message instead.
 */
package com.cm.speech.detect.probe;

import com.cm.speech.log.SpeechLog;

public class RecognizeLogger {

    private LogFetcher.LogcatCommand command;

    public RecognizeLogger() {
        command = new LogFetcher().newCommand();
    }

    public String fetchLog() {
        try {
            command.begin()
                    .beginFilter()
                    .addTag(getTag())
                    .applyFilters()
                    .setOutputPath("recognise")
                    .addErrorFilter()
                    .execute();
            return null;
        } catch (Exception ex) {
            String error = "create recognize log error = " + ex.getMessage();
            SpeechLog.warn("FetchRecognizeLog", error);
            return error;
        }
    }

    public void stop() {
        if (command != null) {
            command.stop();
        }
    }

    private static String getTag() {
        return "EASR";
    }

}
