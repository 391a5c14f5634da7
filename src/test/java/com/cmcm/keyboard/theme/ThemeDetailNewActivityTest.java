/*
 * Opens ThemeDetailNewActivity for a theme id, download URL and package name, then checks the
 * preview pager and the download button's flow. After each step Launcher.settle() runs the looper
 * until HTTP calls have stopped, so server answers have shown. A successful download must leave an
 * APK in the app's "themes" directory, make the package the current theme, report result=1 and
 * start ThemeHomeActivity. A failed one shows a toast, reports result=2 and leaves no file.
 */
package com.cmcm.keyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.example.keyboard.Launcher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailNewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Launcher.Host host = new Launcher.Host();

    @Before
    public void setUp() throws Exception {
        // EVENTS is static and outlives each test; clearing it keeps earlier reports out of this
        // test's contains() checks.
        UserBehaviorReporter.EVENTS.clear();
    }

    private static Intent detail(String tid, String downloadUrl, String packageName) {
        return new Intent(RuntimeEnvironment.getApplication(), ThemeDetailNewActivity.class)
                .putExtra("tid", tid)
                .putExtra("downloadUrl", downloadUrl)
                .putExtra("packagename", packageName);
    }

    private String currentTheme() {
        // Read straight from the keyboard_settings preferences file; null when no theme was ever
        // set.
        return app.getSharedPreferences("keyboard_settings", Context.MODE_PRIVATE).getString("key_current_theme", null);
    }

    private static void assertPreviews(ThemeDetailNewActivity activity, String title) {
        assertEquals(title, ((TextView) activity.findViewById(R.id.theme_detail_title)).getText().toString());
        // The pager must have more than one page, and the guide row one point per page.
        int pages = ((ViewPager) activity.findViewById(R.id.theme_detail_viewpager)).getAdapter().getCount();
        assertTrue(pages > 1);
        assertEquals(pages, ((ViewGroup) activity.findViewById(R.id.theme_detail_guide_points)).getChildCount());
    }

    @Test
    public void detailShownAndDownloadedThemeApplied() throws Exception {
        // The controller is kept so that the same activity instance can receive a second theme
        // through newIntent later.
        ActivityController<ThemeDetailNewActivity> controller = Robolectric.buildActivity(ThemeDetailNewActivity.class,
                detail("42", "https://theme-api.example/theme/42.apk", "com.example.theme.blue")).setup();
        ThemeDetailNewActivity activity = controller.get();
        Launcher.settle();
        assertPreviews(activity, "Theme 42");

        TextView button = activity.findViewById(R.id.theme_detail_download_btn);
        button.performClick();
        Launcher.settle();
        // The file is named after the package plus .apk, and a length above zero shows bytes were
        // written, not only an empty file created.
        assertTrue(new File(activity.getDir("themes", Context.MODE_PRIVATE), "com.example.theme.blue.apk").length() > 0);
        assertEquals("com.example.theme.blue", currentTheme());
        assertEquals("启用成功", button.getText().toString());
        // themeid is the package name followed directly by the tid, so com.example.theme.blue with
        // tid 42 gives com.example.theme.blue42.
        assertTrue(UserBehaviorReporter.EVENTS.contains("cminputcn_store_click tab=0 themeid=com.example.theme.blue42 result=1"));
        // getNextStartedActivity returns the oldest queued start, here the home screen opened
        // after the theme was applied.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("start_from_theme_detail", false));

        // The second theme arrives through newIntent on the same activity, and the button found
        // earlier is clicked again, so the test expects the same views to be reused.
        controller.newIntent(detail("43", "https://theme-api.example/theme/43.apk", "com.example.theme.red"));
        Launcher.settle();
        assertPreviews(activity, "Theme 43");
        button.performClick();
        Launcher.settle();
        assertEquals("com.example.theme.red", currentTheme());
    }

    @Test
    public void downloadFailureShowsToastAndRetryText() throws Exception {
        // The unknown.apk URL is expected to fail, as the assertions below check.
        ThemeDetailNewActivity activity = Robolectric.buildActivity(ThemeDetailNewActivity.class,
                detail("42", "https://theme-api.example/theme/unknown.apk", "com.example.theme.blue")).setup().get();
        Launcher.settle();

        TextView button = activity.findViewById(R.id.theme_detail_download_btn);
        button.performClick();
        Launcher.settle();
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
        // After the failure the button reads 立即启用 rather than the 启用成功 shown after a successful
        // download.
        assertEquals("立即启用", button.getText().toString());
        assertTrue(UserBehaviorReporter.EVENTS.contains("cminputcn_store_click tab=0 themeid=com.example.theme.blue42 result=2"));
        assertFalse(new File(activity.getDir("themes", Context.MODE_PRIVATE), "com.example.theme.blue.apk").exists());
    }
}
