// Stand-in for the kinfoc analytics SDK's report-server switch (debug menu): keeps its state.
package com.cm.kinfoc;

public class ReportServerSwitch {

    private static boolean intranet;

    public static void toggle() {
        intranet = !intranet;
    }

    public static boolean isIntranet() {
        return intranet;
    }
}
