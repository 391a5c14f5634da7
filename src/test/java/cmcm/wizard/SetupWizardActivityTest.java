/*
 * Robolectric tests of the three-step setup wizard and the usage events it reports. The step
 * helper advances simulated main-looper time and reads the corner and card texts together; system
 * settings are changed through Settings.Secure to move the wizard between steps. Reported events
 * go to the static UserBehaviorReporter.EVENTS list, cleared before each test, and are compared as
 * its string form. Tests cover the full flow to the theme center with a reported duration, a start
 * already at the last step, which reports no duration, and finishing from the last step.
 */
package cmcm.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Component string written into the secure settings to mark this keyboard enabled and, in one
     * test, the default.
     */
    private final String ime = "com.example.keyboard/.Ime";

    @Before
    public void setUp() {
        // EVENTS is static, so it would otherwise carry events over from earlier tests and break
        // the exact comparisons.
        UserBehaviorReporter.EVENTS.clear();
    }

    private String step(SetupWizardActivity activity) {
        // Runs 500 ms of simulated main-looper time so delayed UI updates for the current step are
        // drawn before the texts are read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Joins corner and title with one space, for example "Step 1 of 3" and "Turn the keyboard
        // on".
        return ((TextView) activity.findViewById(R.id.wizard_corner)).getText() + " "
                + ((TextView) activity.findViewById(R.id.wizard_card_title)).getText();
    }

    private void click(SetupWizardActivity activity, int button) {
        activity.findViewById(button).performClick();
    }

    @Test
    public void stepsFollowTheKeyboardAndThemeCenterReportsTheDuration() throws InterruptedException {
        ActivityController<SetupWizardActivity> controller = Robolectric.buildActivity(SetupWizardActivity.class).setup();
        SetupWizardActivity activity = controller.get();
        assertEquals("Step 1 of 3 Turn the keyboard on", step(activity));
        click(activity, R.id.wizard_next);
        // The first step's button opens the system input method settings screen.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Marks the keyboard enabled, then the pause and resume make the activity check again,
        // which moves it to step 2.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime);
        controller.pause().resume();
        assertEquals("Step 2 of 3 Switch to the keyboard", step(activity));
        click(activity, R.id.wizard_next);
        // The keyboard is never made the default here, so skip is what moves the wizard to step 3.
        click(activity, R.id.wizard_skip);
        assertEquals("Step 3 of 3 All set", step(activity));

        // Real time passes so the duration reported on leaving is at least 1; the regex rejects a
        // duration of 0.
        Thread.sleep(1000);
        click(activity, R.id.wizard_theme_center);
        Intent center = shadowOf(app).getNextStartedActivity();
        assertEquals("cmcm.keyboard.theme.center_cn", center.getAction());
        assertEquals(Boolean.FALSE, Prefs.get(activity, "key_new_user_guide_enable", true));
        assertTrue(activity.isFinishing());
        // Each of stages 100 and 101 is shown and clicked once, stage 102 is shown only, then
        // leaving reports the duration with class=1.
        assertTrue(UserBehaviorReporter.EVENTS.toString().matches("\\[cminput_activate_show stage=100 count=1, "
                + "cminput_activate_click stage=100 count=1, cminput_activate_show stage=101 count=1, "
                + "cminput_activate_click stage=101 count=1, cminput_activate_show stage=102 count=1, "
                + "cminputcn_active_duration duration=[1-9]\\d* class=1]"));
    }

    @Test
    public void themeCenterBeforeAnyInteractionReportsNoDuration() throws InterruptedException {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime);
        // With the keyboard both enabled and default, the wizard opens directly at step 3.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        SetupWizardActivity activity = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        assertEquals("Step 3 of 3 All set", step(activity));

        Thread.sleep(1000);
        click(activity, R.id.wizard_theme_center);
        assertEquals("cmcm.keyboard.theme.center_cn", shadowOf(app).getNextStartedActivity().getAction());
        // Only the two show events appear: without any button press before the theme center, no
        // click and no duration event is reported, even after the one-second wait.
        assertEquals("[cminput_activate_show stage=100 count=1, cminput_activate_show stage=102 count=1]",
                UserBehaviorReporter.EVENTS.toString());
    }

    @Test
    public void finishEndsTheWizard() {
        SetupWizardActivity activity = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        // Skip is pressed from step 1, before the keyboard is enabled, and the step helper lets
        // the wizard settle before finish is pressed.
        click(activity, R.id.wizard_skip);
        step(activity);
        click(activity, R.id.wizard_finish);
        assertTrue(activity.isFinishing());
    }
}
