// Stand-in for the kinfoc analytics SDK's report trigger: a forced report is only logged.
package com.cm.kinfoc;

import android.util.Log;

public class ReportTrigger {

    public static void forceReport() {
        Log.d("kinfoc", "forceReport");
    }
}
