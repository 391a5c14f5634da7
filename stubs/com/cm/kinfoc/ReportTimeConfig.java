// Stand-in for the kinfoc analytics SDK's report-interval switch (debug menu): keeps its state.
package com.cm.kinfoc;

public class ReportTimeConfig {

    private static final ReportTimeConfig INSTANCE = new ReportTimeConfig();

    private boolean modified;

    public static ReportTimeConfig getInstance() {
        return INSTANCE;
    }

    public void toggleReportTime() {
        modified = !modified;
    }

    public boolean isModified() {
        return modified;
    }
}
