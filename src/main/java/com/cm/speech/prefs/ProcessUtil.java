/*
 * Holds the app context in a static field and works out a short name for the current process.
 * initProcessName reads the full name from /proc/self/cmdline, or from ActivityManager when that
 * read yields nothing. It stores the name itself when there is no colon; otherwise it stores the
 * first matching known suffix without its colon. setAppContext should run first, because the
 * fallback lookup needs the context.
 */
package com.cm.speech.prefs;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.cm.speech.log.SpeechLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtil {

    private static final String tag = ProcessUtil.class.getSimpleName();

    private static Context appContext;

    /**
     * Stays empty when the name has a colon but contains none of the known suffixes.
     */
    private static String processName = "";

    public static void setAppContext(Context context) {
        ProcessUtil.appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void initProcessName() {
        String pn = readProcessName();

        SpeechLog.info(tag, "procName = " + pn);

        // The checks use contains and run in order, so the first match wins: for example, pkg:asr
        // stores asr, while a main process name with no colon is stored whole.
        if (!pn.contains(":")) {
            ProcessUtil.processName = pn;
        } else if (pn.contains(":media")) {
            ProcessUtil.processName = ":media".replace(":", "");
        } else if (pn.contains(":upload")) {
            ProcessUtil.processName = ":upload".replace(":", "");
        } else if (pn.contains(":other")) {
            ProcessUtil.processName = ":other".replace(":", "");
        } else if (pn.contains(":audio")) {
            ProcessUtil.processName = ":audio".replace(":", "");
        } else if (pn.contains(":stat")) {
            ProcessUtil.processName = ":stat".replace(":", "");
        } else if (pn.contains(":asr")) {
            ProcessUtil.processName = ":asr".replace(":", "");
        } else if (pn.contains(":xiaowei")) {
            ProcessUtil.processName = ":xiaowei".replace(":", "");
        } else if (pn.contains(":wakeup")) {
            ProcessUtil.processName = ":wakeup".replace(":", "");
        }
    }

    private static String readProcessName() {

        File cmdFile = new File("/proc/self/cmdline");
        if (cmdFile.exists() && !cmdFile.isDirectory()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(cmdFile)));
                // trim strips the trailing NUL characters that cmdline pads the name with.
                String cmdLine = br.readLine();
                if (!TextUtils.isEmpty(cmdLine)) {
                    return cmdLine.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reached when the file is missing, empty or cannot be read.
        return getRunningProcessName();
    }

    private static String getRunningProcessName() {
        if (appContext == null) {
            // Without a context the name is empty, and initProcessName then stores an empty
            // string.
            return "";
        }
        final int pid = Process.myPid();
        final ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        final List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (RunningAppProcessInfo process : processes) {
            if (pid == process.pid) {
                return process.processName;
            }
        }
        // When no running process matches this pid, the application's default process name is
        // used.
        return appContext.getApplicationInfo().processName;
    }
}
