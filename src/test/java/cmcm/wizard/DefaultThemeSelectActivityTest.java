/*
 * Robolectric tests of the theme step of the setup wizard. The grid shows a fixed set of themes
 * plus optional ones only when their package is installed. Pressing the step's button starts the
 * layout step, finishes the activity and stores the selected theme under key_current_theme. That
 * write does not happen synchronously with the click, so each test polls the preference for up to
 * about five seconds before comparing.
 */
package cmcm.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultThemeSelectActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void optionalThemesShowOnlyWhenInstalledAndNextAppliesTheTappedOne() throws Exception {
        // Installing this package in the shadow package manager is what makes the optional theme
        // appear in the grid.
        PackageInfo glitter = new PackageInfo();
        glitter.packageName = "live3d.glitter.gold.diamond.keyboard.theme";
        shadowOf(app.getPackageManager()).installPackage(glitter);

        DefaultThemeSelectActivity activity = Robolectric.buildActivity(DefaultThemeSelectActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.wizard_theme_recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        // With the package installed, the optional theme is listed second, between the two
        // built-in ones.
        assertEquals("[Classic, Glitter Gold, Default]", titles.toString());

        grid.getChildAt(1).performClick();
        // The selection change is applied by queued main-looper work, so it is run before
        // isSelected is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(grid.getChildAt(1).isSelected());
        activity.findViewById(R.id.wizard_theme_btn).performClick();
        assertEquals(DefaultInputLayoutSelectActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferences settings = app.getSharedPreferences("keyboard_settings", Context.MODE_PRIVATE);
        // Polls at most 50 times, 100 ms apart; if the key never appears, the read below returns
        // null and the assertion fails.
        for (int i = 0; i < 50 && !settings.contains("key_current_theme"); i++) {
            Thread.sleep(100);
        }
        // The stored value is the package name of the tapped theme, not its title.
        assertEquals(glitter.packageName, settings.getString("key_current_theme", null));
    }

    /**
     * No optional package is installed here, so the grid holds only the built-in themes, with the
     * first preselected.
     */
    @Test
    public void withoutTheHologramThemeNextAppliesTheFirstThemeShown() throws Exception {
        DefaultThemeSelectActivity activity = Robolectric.buildActivity(DefaultThemeSelectActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.wizard_theme_recycler);
        // The first entry is selected without any tap, so pressing the button applies it as is.
        assertTrue(grid.getChildAt(0).isSelected());
        activity.findViewById(R.id.wizard_theme_btn).performClick();
        SharedPreferences settings = app.getSharedPreferences("keyboard_settings", Context.MODE_PRIVATE);
        for (int i = 0; i < 50 && !settings.contains("key_current_theme"); i++) {
            Thread.sleep(100);
        }
        // The first shown entry is stored under this identifier, not under its title.
        assertEquals("THEME_DEFAULT2", settings.getString("key_current_theme", null));
    }
}
