// Stand-in for the kinfoc analytics SDK's stats reporter: records through UserBehaviorReporter.
package com.cm.kinfoc.userbehavior;

public class StatsReporter {

    public static void report(boolean force, String event, String... keyValues) {
        UserBehaviorReporter.getInstance().report(force, event, keyValues);
    }
}
