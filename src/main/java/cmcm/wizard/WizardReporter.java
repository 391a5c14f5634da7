/*
 * Forwards one wizard event to BehaviorReporter, with stage and count as string values.
 */
package cmcm.wizard;

import com.cm.kinfoc.userbehavior.BehaviorReporter;

public class WizardReporter {

    public static void report(String event, int stage, int count) {
        BehaviorReporter.report(true, event, "stage", String.valueOf(stage), "count", String.valueOf(count));
    }
}
