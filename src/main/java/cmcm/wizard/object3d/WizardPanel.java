/*
 * Builds the wizard's views from one layout and moves them through three steps. goToStage fills
 * the card and the corner counter from the stage index and picks which buttons show. If tracking
 * has started, it then reports the shown stage. A click on Next reports a click for that same
 * stage. Subclasses answer the buttons and react when the content view is attached or detached;
 * release stops all further reports.
 */
package cmcm.wizard.object3d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cmcm.wizard.R;

/**
 * The wizard's panel: a card that tells the current step (its main object), a corner mark with
 * the step number and the step's buttons (its content). The activity that shows it answers the
 * buttons and moves it from step to step.
 */
public abstract class WizardPanel {

    /**
     * Parallel arrays indexed by stage. Their length, 3, sets the step count and makes stage 2 the
     * last.
     */
    private static final int[] TITLES = {R.string.wizard_enable_title, R.string.wizard_switch_title, R.string.wizard_done_title};
    private static final int[] MESSAGES = {R.string.wizard_enable_message, R.string.wizard_switch_message, R.string.wizard_done_message};

    private final boolean canSkip;
    private final View card;
    private final TextView corner;
    private final View content;
    private ActivationTracker tracker;
    /**
     * -1 means nothing has been shown yet, so the first goToStage always draws, even for stage 0.
     */
    private int stage = -1;

    public WizardPanel(Context context, boolean canSkip) {
        this.canSkip = canSkip;
        ViewGroup views = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.wizard_panel, null);
        card = views.findViewById(R.id.wizard_card);
        corner = (TextView) views.findViewById(R.id.wizard_corner);
        content = views.findViewById(R.id.wizard_buttons);
        // Detaches the views from the inflated root so the activity can add each one to its own
        // parent; a view that still has a parent cannot be added elsewhere.
        views.removeAllViews();
        content.findViewById(R.id.wizard_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tracker != null) {
                    // Reported before onNext runs, so the click counts for the stage the user saw,
                    // not one that onNext may move to.
                    tracker.onStageClicked(stage);
                }
                onNext();
            }
        });
        content.findViewById(R.id.wizard_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkip();
            }
        });
        content.findViewById(R.id.wizard_theme_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpenThemeCenter();
            }
        });
        content.findViewById(R.id.wizard_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFinish();
            }
        });
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                onVisibilityChanged(true);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                onVisibilityChanged(false);
            }
        });
    }

    public abstract void onNext();

    public abstract void onSkip();

    public abstract void onFinish();

    public abstract void onOpenThemeCenter();

    public abstract void onVisibilityChanged(boolean show);

    public View getMainObject3d() {
        return card;
    }

    public View getCornerObject3d() {
        return corner;
    }

    public View getContentView() {
        return content;
    }

    public void startTracking(int startingStage, String showEvent, String clickEvent, ActivationTracker.TrackingCallback callback) {
        tracker = new ActivationTracker(showEvent, clickEvent, callback);
        // The tracker exists before the stage is set, so the starting stage is reported as shown.
        // If the panel is already at that stage, goToStage returns early and no show is reported.
        goToStage(startingStage);
    }

    public void goToStage(int stage) {
        if (stage == this.stage) {
            return;
        }
        this.stage = stage;
        // stage must be 0 to 2. Example: stage 1 formats the corner with 2 and 3 and shows Next,
        // plus Skip if canSkip. Stage 2 hides both and shows theme center and finish.
        boolean last = stage == TITLES.length - 1;
        ((TextView) card.findViewById(R.id.wizard_card_title)).setText(TITLES[stage]);
        ((TextView) card.findViewById(R.id.wizard_card_message)).setText(MESSAGES[stage]);
        corner.setText(corner.getContext().getString(R.string.wizard_step, stage + 1, TITLES.length));
        content.findViewById(R.id.wizard_next).setVisibility(last ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.wizard_skip).setVisibility(canSkip && !last ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.wizard_theme_center).setVisibility(last ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.wizard_finish).setVisibility(last ? View.VISIBLE : View.GONE);
        if (tracker != null) {
            tracker.onStageShown(stage);
        }
    }

    /** Whether a step is still open, so that a notification can lead back to it. */
    public boolean isNotificationReady() {
        // The unshown state -1 also counts as open.
        return stage < TITLES.length - 1;
    }

    /** A tap on the notification brings the panel back into view. */
    public void onNotificationClicked() {
        onVisibilityChanged(true);
    }

    public void release() {
        tracker = null;
    }
}
