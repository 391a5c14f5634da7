/*
 * Robolectric test of the hidden debug menu opened from the ColorEgg view. It seeds three emoji
 * frequencies through the content provider, opens the popup menu and triggers items by id,
 * checking each effect: toasts for uptime and the frequent emoji, a static dictionary filter flag,
 * the start of the typing performance screen and its empty-state text, and a dialog that clears or
 * sets the second lottery ad id. The items are addressed only by their numeric ids.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.DictionaryFilterConfig;
import com.android.inputmethod.latin.R;
import com.telbenex.common.data.provider.ProviderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import panda.keyboard.emoji.lottery.ad.LotteryAdIds;
import panda.keyboard.emoji.performance.KeyboardPerformanceActivity;

@RunWith(RobolectricTestRunner.class)
public class ColorEggActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void menuTogglesStartsScreensLoadsEmojiAndEditsAdIds() {
        // Frequencies matched by index to the emoji below, so the second emoji is most used, then
        // the third, then the first.
        int[] uses = {3, 7, 5};
        String[] emoji = {"\uD83D\uDE00", "\uD83D\uDE02", "\u2764"};
        for (int i = 0; i < emoji.length; i++) {
            ContentValues row = new ContentValues();
            row.put("emoji_unicode", emoji[i]);
            row.put("emoji_frequency", uses[i]);
            app.getContentResolver().insert(ProviderUris.EMOJI_FREQUENCY_URI, row);
        }
        ColorEggActivity activity = Robolectric.setupActivity(ColorEggActivity.class);
        activity.findViewById(R.id.ColorEgg).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The menu is expected to hold 19 items.
        assertEquals(19, menu.size());

        menu.performIdentifierAction(13, 0); // the app started moments ago
        assertEquals("0h", ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(16, 0);
        // A static flag, so it stays true after this test.
        assertTrue(DictionaryFilterConfig.filterOtherDictionary);
        assertEquals("filter other dictionary!", ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(14, 0);
        // The toast lists emoji from most to least used, each followed by a space: 7 uses, then 5,
        // then 3.
        assertEquals("\uD83D\uDE02 \u2764 \uD83D\uDE00 ", ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(9, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KeyboardPerformanceActivity.class.getName(), started.getComponent().getClassName());
        // The performance screen is built from the exact intent the menu started, so its extras
        // match a real start.
        ViewGroup screen = Robolectric.buildActivity(KeyboardPerformanceActivity.class, started).setup().get()
                .findViewById(android.R.id.content);
        // Text of the first child of the content view when there is no data to show.
        assertEquals("No typing data yet", ((TextView) screen.getChildAt(0)).getText().toString());

        menu.performIdentifierAction(19, 0);
        // The dialog's first content child is the view group whose children are read by index
        // below.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        TextView ad2 = (TextView) dialog.getChildAt(2);
        dialog.getChildAt(3).performClick();
        // Pressing child 3 sets the id to the empty string, while the label then shows "null".
        assertEquals("", LotteryAdIds.adId2);
        assertEquals("lottery ad 2: null", ad2.getText().toString());
        dialog.getChildAt(4).performClick();
        // Pressing child 4 sets the id to this constant's name, and the label follows it with no
        // space after the colon.
        assertEquals("ADMOB_LOTTERY_AD_UNIT_ID_2", LotteryAdIds.adId2);
        assertEquals("lottery ad 2:ADMOB_LOTTERY_AD_UNIT_ID_2", ad2.getText().toString());
    }
}
