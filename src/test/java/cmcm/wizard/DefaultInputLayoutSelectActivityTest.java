/*
 * Robolectric test of the input layout step of the setup wizard. It picks the second layout,
 * presses the step's button and checks the results in order: the activity finishes, the new-user
 * guide flag is stored false, the next started intent resolves to the theme home screen, then,
 * after the main looper runs its queued work, the first-layout flag is stored false and no service
 * stays bound.
 */
package cmcm.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cmcm.keyboard.theme.ThemeHomeActivity;
import com.example.keyboard.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DefaultInputLayoutSelectActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Launcher.Host host = new Launcher.Host();

    @Test
    public void nextStoresTheChoiceAndOpensTheThemeCenter() {
        DefaultInputLayoutSelectActivity activity = Robolectric.buildActivity(DefaultInputLayoutSelectActivity.class).setup().get();
        ((RecyclerView) activity.findViewById(R.id.wizard_theme_recycler)).getChildAt(1).performClick();
        activity.findViewById(R.id.wizard_theme_btn).performClick();
        assertTrue(activity.isFinishing());
        // The default passed is true, so getting FALSE proves the activity wrote the flag.
        assertEquals(Boolean.FALSE, Prefs.get(activity, "key_new_user_guide_enable", true));
        Intent center = shadowOf(app).getNextStartedActivity();
        // The intent is resolved through the package manager rather than read for a component, so
        // the check holds whether the intent names its target or not.
        assertEquals(ThemeHomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(center, 0).activityInfo.name);

        // The layout flag is written by work posted to the main looper, so it is run before the
        // preference is read.
        ShadowLooper.idleMainLooper();
        assertFalse(app.getSharedPreferences("keyboard_settings", Context.MODE_PRIVATE)
                .getBoolean("key_first_layout_selected", true));
        // Passes only if nothing the activity bound during the step is still bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
