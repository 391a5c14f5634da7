/*
 * Creates the log file for one diagnosis under sdcard/Kratos/detect, named after the given time
 * stamp, and returns its path whether or not creation worked.
 */
package com.cm.speech.detect;

import android.util.Log;

import java.io.File;

public class DiagnoseUtil {

    /**
     * For the time stamp 123 the path is sdcard/Kratos/detect/logcat_123.txt, and a file that
     * already exists is left as it is.
     */
    public static String createLogFile(String timeStamp) {
        String filePath = buildLogPath(timeStamp);
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    boolean isCreateParent = file.getParentFile().mkdirs();
                    Log.i("DiagnoseUtil", file.getParentFile() + "|mkdirs:" + isCreateParent);
                }
                if (filePath.endsWith(".txt")) {
                    boolean isCreate = file.createNewFile();
                    Log.i("DiagnoseUtil", file + "|createNewFile:" + isCreate);
                } else {
                    boolean isCreate = file.mkdir();
                    Log.i("DiagnoseUtil", file + "|mkdir:" + isCreate);
                }
            } else {
                Log.i("DiagnoseUtil", " filePath = " + filePath + " is already exist");
            }
        } catch (Exception e) {
            Log.e("DiagnoseUtil", filePath + " create file fail:" + e.getMessage());
        }
        // Failures are only logged, so callers get the path either way and must check that the
        // file exists before using it.
        return filePath;
    }

    private static String buildLogPath(String timeStamp){
        return "sdcard/Kratos/detect/logcat_" + timeStamp + ".txt";
    }
}
