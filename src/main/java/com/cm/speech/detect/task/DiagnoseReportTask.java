/*
 * Writes every line from the owner's toLogList into a new file named from "reportDiagnose",
 * flushing after each line.
 */
package com.cm.speech.detect.task;

import android.util.Log;

import com.cm.speech.detect.AsrDiagnoseResult;
import com.cm.speech.detect.DiagnoseUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class DiagnoseReportTask {

    private AsrDiagnoseResult owner;

    public DiagnoseReportTask(AsrDiagnoseResult owner) {
        this.owner = owner;
    }

    public void report() {
        String path = DiagnoseUtil.createLogFile("reportDiagnose");
        writeFile(path);
    }

    private void writeFile(String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            for (String s : owner.toLogList()) {
                // Each entry is preceded by a newline, so entries "a" and "b" produce "\na\nb":
                // the file starts with an empty line and has no trailing newline.
                fos.write("\n".getBytes());
                fos.write(s.getBytes(), 0, s.getBytes().length);
                fos.flush();
            }
        } catch (IOException e) {
            // A failed open or write is only logged; any lines already written stay in the file.
            Log.e("DiagnoseReportTask", "execFile error = " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
