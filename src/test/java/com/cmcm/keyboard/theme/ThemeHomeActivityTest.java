/*
 * Starts ThemeHomeActivity with optional extras and checks which bottom tab is selected, which
 * fragment is visible, which events were reported and which activities were started. The start
 * helper builds the activity to resumed and idles the main looper, so work posted during startup
 * has run before any assertion. Tabs are switched by clicking their views, and an idle after the
 * clicks lets fragment changes apply before visibility is read. The badge test first makes the app
 * the default and enabled input method and logs the account in.
 */
package com.cmcm.keyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.provider.Settings;
import android.view.View;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.cmcm.keyboard.theme.badge.BadgeGetActivity;
import com.telbenex.common.data.provider.StoreProvider;
import com.telbenex.keyboard.commonutils.prefs.AccountPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import panda.keyboard.emoji.badge.aidl.BadgeServiceClient;

@RunWith(RobolectricTestRunner.class)
public class ThemeHomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // EVENTS is static and shared by all tests; clearing it lets the exact list comparison
        // below see only this test's reports.
        UserBehaviorReporter.EVENTS.clear();
    }

    private ThemeHomeActivity start(String key, String value) {
        Intent intent = new Intent(app, ThemeHomeActivity.class);
        // A null key starts with no extras, the plain launch.
        if (key != null) {
            intent.putExtra(key, value);
        }
        ThemeHomeActivity activity = Robolectric.buildActivity(ThemeHomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static boolean selected(ThemeHomeActivity activity, int tab) {
        return activity.findViewById(tab).isSelected();
    }

    @Test
    public void homeTabsSwitchAndReportAndBackGoesThroughThemeCenter() throws Exception {
        // A count of two means await returns only after two change notifications on
        // THEME_ICON_URI.
        final CountDownLatch themeIcon = new CountDownLatch(2);
        // With descendant notification off only this exact URI counts, and a null handler delivers
        // onChange directly, so the latch counts down without the main looper running.
        app.getContentResolver().registerContentObserver(StoreProvider.THEME_ICON_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                themeIcon.countDown();
            }
        });
        ThemeHomeActivity activity = start(null, null);
        // Waits up to 5 seconds; false means fewer than two notifications arrived during startup.
        assertTrue(themeIcon.await(5, TimeUnit.SECONDS));
        Intent wizard = shadowOf(app).getNextStartedActivity();
        // The setup wizard is matched by class-name string and must be asked to open its setup
        // settings.
        assertEquals("cmcm.wizard.SetupWizardActivity", wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra("to_setup_setting", false));
        assertTrue(selected(activity, R.id.tab_theme));
        assertTrue(activity.getThemeCenterFragment().isVisible());

        activity.findViewById(R.id.tab_typing).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(selected(activity, R.id.tab_typing));
        assertFalse(selected(activity, R.id.tab_theme));
        // The typing tab's fragment is found by its tag "theme_typing".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("theme_typing").isVisible());
        assertFalse(activity.getThemeCenterFragment().isVisible());

        activity.findViewById(R.id.tab_setting).performClick();
        activity.findViewById(R.id.tab_theme).performClick();
        ShadowLooper.idleMainLooper();
        // The whole list is compared as one string, so exactly these four events in this order
        // must be reported for the three clicks; any extra, missing or reordered report fails.
        assertEquals("[cminputcn_store_ftab action=3 number=, cminputcn_store_ftab action=2 number=10000, "
                + "cminputcn_store_ftab action=1 number=10000, cminput_store_show tab=0 inlet=6]",
                UserBehaviorReporter.EVENTS.toString());
        assertTrue(activity.getThemeCenterFragment().isVisible());

        // From the theme tab, back is expected to finish the activity straight away.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extrasPickTheTab() {
        // Each start builds a new activity: "to"=typing selects the typing tab, and
        // "from"=setting_panel selects the setting tab.
        assertTrue(selected(start("to", "typing"), R.id.tab_typing));
        assertTrue(selected(start("from", "setting_panel"), R.id.tab_setting));
        ThemeHomeActivity activity = start("from", "mine_activity");
        assertTrue(selected(activity, R.id.tab_theme));
        // from=mine_activity keeps the theme tab but must leave a start_from_mine_activity flag on
        // the activity's own intent.
        assertTrue(activity.getIntent().getBooleanExtra("start_from_mine_activity", false));
    }

    @Test
    public void badgeActivatedOnResumeOpensBadgeScreenFromTypingTab() {
        // The package name followed by /.Ime is the component string stored for both the default
        // and the enabled input method.
        String ime = app.getPackageName() + "/.Ime";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime);
        AccountPrefs.getInstance().setLoggedIn(true);

        ThemeHomeActivity activity = start(null, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.badge_activate_tip).getVisibility());

        activity.findViewById(R.id.tab_typing).performClick();
        // With the badge tip showing, the typing tab click must start BadgeGetActivity with
        // key_from 1, and the null check that follows shows nothing else was started.
        Intent badge = shadowOf(app).getNextStartedActivity();
        assertEquals(BadgeGetActivity.class.getName(), badge.getComponent().getClassName());
        assertEquals(1, badge.getIntExtra("key_from", 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Setting up the badge screen is expected to consume the pending badge, leaving none in
        // the client.
        Robolectric.buildActivity(BadgeGetActivity.class, badge).setup();
        assertNull(BadgeServiceClient.getInstance().getPendingBadge());
    }
}
