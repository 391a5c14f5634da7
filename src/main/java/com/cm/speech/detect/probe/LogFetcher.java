/*
 * Builds a logcat command line, runs it and streams its output to a file. Callers chain begin,
 * beginFilter, addTag, applyFilters, setOutputPath and addErrorFilter, then call execute on a
 * worker thread. execute blocks until the logcat process exits, which stop forces from another
 * thread by destroying the process. Each LogcatCommand holds one process and one output file.
 */
package com.cm.speech.detect.probe;

import android.os.Looper;
import android.text.TextUtils;

import com.cm.speech.detect.DiagnoseUtil;
import com.cm.speech.log.SpeechLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogFetcher {


    public LogcatCommand newCommand() {
        return new LogcatCommand();
    }


    protected class LogcatCommand {
        private BufferedWriter writer = null;
        private BufferedReader reader = null;
        private StringBuilder command;
        /**
         * Created by beginFilter; calling addTag before beginFilter leaves nothing to append to.
         */
        private StringBuilder filters;
        private String outputPath;
        private Process process = null;

        public LogcatCommand() {
            command = new StringBuilder();
        }

        public LogcatCommand begin() {
            // Example trace for the one tag "EASR": begin, beginFilter, addTag, applyFilters and
            // addErrorFilter build "logcat -v time -s EASR  *:F". There are two spaces before the
            // last filter because each tag carries a trailing space.
            command.append("logcat -v time");
            return this;
        }

        public LogcatCommand beginFilter() {
            command.append(" -s ");
            filters = new StringBuilder();
            return this;
        }

        public LogcatCommand addTag(String tag) {
            filters.append(tag).append(" ");
            return this;
        }

        public LogcatCommand applyFilters() {
            // Nothing is appended when no tag was added, which leaves a bare " -s " in the
            // command.
            if (filters != null && filters.length() > 0) {
                command.append(filters);
            }
            return this;
        }

        public LogcatCommand addErrorFilter() {
            command.append(" *:F");
            return this;
        }

        public LogcatCommand setOutputPath(String fileName) {
            // The path comes from DiagnoseUtil; an empty or null result makes execute throw.
            this.outputPath = DiagnoseUtil.createLogFile(fileName);
            return this;
        }

        /**
         * Throws if no file was created, if called on the main thread, or if the file cannot be
         * opened or logcat cannot start. Otherwise it blocks until logcat exits.
         */
        public void execute() throws Exception {
            if (TextUtils.isEmpty(outputPath)) {
                throw new Exception("exec must invoke createFile method after");
            }
            checkNotMainThread();
            runAndWrite();
        }

        // Runs logcat and copies its output into the log file until the process ends. A file that
        // cannot be opened or a logcat that cannot start is thrown to the caller.
        private void runAndWrite() throws Exception {
            try {
                SpeechLog.info("FileLogHelper", "ThreadName : " + Thread.currentThread().getName() + "cmd = " + command.toString());
                // The file is opened before logcat starts, so a file that cannot be opened throws
                // while process is still null, and that exception reaches the caller.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.outputPath)), 2048);
                process = Runtime.getRuntime().exec(command.toString());
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 2048);
                String line;
                // readLine returns null only when logcat's output ends, for example after stop
                // destroys the process. Each line is flushed so the file stays current while the
                // capture runs.
                while ((line = reader.readLine()) != null) {
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                }
                SpeechLog.info("FileLogHelper", "while exit ");
            } catch (Exception e) {
                SpeechLog.warnThrowable("FileLogHelper", e);
                // Once the process exists, any later error is only logged and execute returns
                // normally.
                if (process == null) {
                    throw e;
                }
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void checkNotMainThread() throws Exception {
            // A thread without a Looper gets null here and passes the check.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new Exception("main Thread can not execute a lot of work");
            }
        }

        public LogcatCommand stop() {
            if (process != null) {
                // Killing logcat ends its output, which lets the blocked read loop in runAndWrite
                // reach end of stream.
                process.destroy();
            }
            SpeechLog.info("FileLogHelper", "ThreadName : " + Thread.currentThread().getName() + " stop ");
            return this;
        }
    }

}
