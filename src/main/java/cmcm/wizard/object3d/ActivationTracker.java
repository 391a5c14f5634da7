package cmcm.wizard.object3d;

import cmcm.wizard.WizardConfig;
import cmcm.wizard.WizardReporter;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports each stage the wizard shows and each click on it; the count is 1 the first time an
 * event is reported for a stage, 0 after.
 */
public class ActivationTracker {

    public interface TrackingCallback {
        void onStageChanged(int trackingStage);

        void onEventReported(String event, int stage, int count);
    }

    private final String showEvent;
    private final String clickEvent;
    private final TrackingCallback callback;
    private final Set<String> reported = new HashSet<>();

    ActivationTracker(String showEvent, String clickEvent, TrackingCallback callback) {
        this.showEvent = showEvent;
        this.clickEvent = clickEvent;
        this.callback = callback;
    }

    void onStageShown(int stage) {
        callback.onStageChanged(stage);
        report(showEvent, stage);
    }

    void onStageClicked(int stage) {
        report(clickEvent, stage);
    }

    private void report(String event, int stage) {
        int count = reported.add(event + stage) ? 1 : 0;
        WizardReporter.report(event, WizardConfig.getInstance().getStageBase() + stage, count);
        callback.onEventReported(event, stage, count);
    }
}
