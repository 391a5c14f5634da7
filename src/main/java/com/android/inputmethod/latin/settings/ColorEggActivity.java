/*
 * Hosts a hidden debug menu that opens from a popup when the ColorEgg view is tapped. Each
 * numbered menu item runs one action from the switch in the click listener: a forced crash or
 * hang, toggling report settings, toggling public static diagnostic flags, opening performance or
 * messaging info screens, or showing toasts with stats. Two items open dialogs that are built in
 * code. The static flags at the end of the class hold state that lasts for the life of the
 * process, not of the activity.
 */
package com.android.inputmethod.latin.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.DictionaryFilterConfig;
import com.android.inputmethod.latin.location.DebugMessage;
import com.android.inputmethod.latin.settings.emoji.PopularEmojiLoader;
import com.cm.kinfoc.ReportServerSwitch;
import com.cm.kinfoc.ReportTimeConfig;
import com.cm.kinfoc.ReportTrigger;
import com.telbenex.keyboard.commonutils.AppGlobals;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import panda.keyboard.emoji.lottery.ad.LotteryAdIds;
import panda.keyboard.emoji.performance.KeyboardPerformanceActivity;
import panda.keyboard.emoji.performance.KeyboardPerformanceStats;

public class ColorEggActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_egg);

        findViewById(R.id.ColorEgg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDebugMenu(v);
            }
        });
    }

    /**
     * Items are matched by the numeric id given in menu.add below, not by their position in the
     * menu. The ids in the switch and the ids in add() must stay in step.
     */
    private void showDebugMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 1: {
                        // Show build info
                        String buildInfo = String.format(Locale.ENGLISH,
                                                         "~ Build: %s; isDebug: %s ~",
                                                         "100000",
                                                         false);
                        // Shows the fixed text "~ Build: 100000; isDebug: false ~".
                        DebugMessage.show(ColorEggActivity.this, buildInfo, Toast.LENGTH_SHORT);
                        break;
                    }
                    // Integer division by zero throws ArithmeticException on the main thread.
                    // Nothing catches it, so the process crashes on purpose.
                    case 2: {
                        // Crash debug
                        int i = 1 / 0;
                        break;
                    }
                    case 3: {
                        // Anr debug
                        synchronized (this) {
                            // Here "this" is the anonymous listener, not the activity. Waiting on
                            // it with nothing to notify it, and swallowing interrupts inside an
                            // endless loop, keeps the main thread blocked for good so the system
                            // reports the app as not responding.
                            while (true) {
                                // make thread in android always check this anr
                                try {
                                    wait();
                                } catch (InterruptedException ex) {
                                }
                            }
                        }
                    }
                    case 4: {
                        // Force report
                        ReportTrigger.forceReport();
                        // The toast picks its message from isModified() read after the toggle, so
                        // it shows the state that now applies.
                        ReportTimeConfig.getInstance().toggleReportTime();
                        int showWhat = ReportTimeConfig.getInstance().isModified() ?
                                R.string.modify_report_time : R.string.restore_report_time;
                        DebugMessage.show(ColorEggActivity.this,
                                          showWhat,
                                          Toast.LENGTH_LONG);
                        break;
                    }
                    case 5: {
                        // Report debug
                        ReportServerSwitch.toggle();
                        // Shows one of two labels depending on which report server the toggle left
                        // selected.
                        DebugMessage.show(ColorEggActivity.this,
                                          (ReportServerSwitch.isIntranet()  ? "内网" : "外网"),
                                          Toast.LENGTH_SHORT);
                        break;
                    }
                    case 6: {
                        // Native crash
                        System.loadLibrary("colorEgg");
                        // The native library must be loaded before the native method can be bound.
                        // If the library is missing, loadLibrary throws UnsatisfiedLinkError
                        // instead.
                        nativeTestCrash();
                        break;
                    }
                    case 7: {
                        // Gesture input log
                        sColorEggSaveGestureLog = !sColorEggSaveGestureLog;
                        // Cases 7, 8, 11 and 12 each flip one public static flag and show its new
                        // value. The flags keep their value until the process ends.
                        DebugMessage.show(ColorEggActivity.this,
                                          "sColorEggSaveGestureLog " +
                                                  sColorEggSaveGestureLog,
                                          Toast.LENGTH_SHORT);
                        break;
                    }
                    case 8: {
                        // Show score in suggestion
                        sColorEggIsShowScoreInSuggestion = !sColorEggIsShowScoreInSuggestion;
                        DebugMessage
                                .show(ColorEggActivity.this,
                                      "sColorEggIsShowScoreInSuggestion " +
                                              sColorEggIsShowScoreInSuggestion,
                                      Toast.LENGTH_SHORT);
                        break;
                    }
                    case 9: {
                        // Keyboard performance info
                        Intent intent = new Intent(ColorEggActivity.this,
                                                   KeyboardPerformanceActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 10: {
                        // Firebase info
                        Intent intent = new Intent(
                                ColorEggActivity.this, FCMInfoActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 11: {
                        // Show dict
                        sColorEggIsShowDict = !sColorEggIsShowDict;
                        DebugMessage.show(ColorEggActivity.this,
                                          "sColorEggIsShowDict " + sColorEggIsShowDict,
                                          Toast.LENGTH_SHORT);
                        break;
                    }
                    case 12: {
                        // Show input type
                        sColorEggIsShowInputInfo = !sColorEggIsShowInputInfo;
                        DebugMessage.show(ColorEggActivity.this,
                                          "sColorEggIsShowInputInfo " +
                                                  sColorEggIsShowInputInfo,
                                          Toast.LENGTH_SHORT);
                        break;
                    }
                    case 13: {
                        // Launch hours
                        double hours = (double) (System.currentTimeMillis() - sLaunchTimeAtOnCreate) / DateUtils.HOUR_IN_MILLIS;
                        // Elapsed milliseconds since sLaunchTimeAtOnCreate are divided by an hour
                        // in milliseconds. For example, 5,400,000 ms gives 1.5, and the "#.#"
                        // pattern shows "1.5h", while exactly 2.0 shows "2h".
                        NumberFormat nf = new DecimalFormat("#.#");
                        String h = nf.format(hours);
                        DebugMessage.show(ColorEggActivity.this,
                                          h + "h",
                                          Toast.LENGTH_SHORT);
                        break;
                    }
                    case 14: {
                        // Popular emoji
                        PopularEmojiLoader loader = new PopularEmojiLoader(ColorEggActivity.this);
                        // Asks for up to 20 emoji and joins them with a space after each one, so
                        // an empty result shows an empty toast.
                        ArrayList<String> emoji = loader.load(20);
                        String emojiStr = "";
                        if (!emoji.isEmpty()) {
                            for (String e : emoji) {
                                emojiStr += e;
                                emojiStr += " ";
                            }
                        }
                        DebugMessage.show(ColorEggActivity.this,
                                          emojiStr,
                                          Toast.LENGTH_SHORT);
                        break;
                    }

                    case 15: {
                        // Get key hot
                        String keyHotInfo = KeyboardPerformanceStats.getInstance().getSummary();
                        DebugMessage.show(ColorEggActivity.this,
                                          keyHotInfo,
                                          Toast.LENGTH_LONG);
                        break;
                    }

                    case 16: {
                        // filter_other_dictionary_except_personality
                        DictionaryFilterConfig.filterOtherDictionary = !DictionaryFilterConfig.filterOtherDictionary;
                        DebugMessage.show(ColorEggActivity.this,
                                (DictionaryFilterConfig.filterOtherDictionary ? "" : "don't ") + "" +
                                        "filter other dictionary!",
                                Toast.LENGTH_SHORT);
                        break;
                    }
                    case 17: {
                        AppGlobals.debug = !AppGlobals.debug;
                        DebugMessage.show(ColorEggActivity.this,
                                "CommonUtilsEnv.sDEBUG " + AppGlobals.debug,
                                Toast.LENGTH_SHORT);
                        break;
                    }
                    case 18: {
                        // Cases 18 and 19 only open the dialogs. The dialogs themselves carry out
                        // any changes.
                        showModifyFbIdDialog();
                        break;
                    }
                    case 19: {
                        showModifyLotteryAdDialog();
                    }
                }
                // Consume this event
                return true;
            }
        });

        // The third argument of add() is the sort order. Items with order 1 come first, so "Report
        // debug" (id 5) appears among the top three even though its id is higher.
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, 1, 1, "Show build info");
        menu.add(Menu.NONE, 2, 1, "Crash debug");
        menu.add(Menu.NONE, 5, 1, "Report debug");
        menu.add(Menu.NONE, 3, 2, "Anr debug");
        menu.add(Menu.NONE, 4, 2, "Force report");
        menu.add(Menu.NONE, 6, 2, "Native crash");
        menu.add(Menu.NONE, 7, 2, "Gesture input log");
        menu.add(Menu.NONE, 8, 2, "Show suggestion score");
        menu.add(Menu.NONE, 9, 2, "Keyboard performance");
        menu.add(Menu.NONE, 10, 2, "FCM");
        menu.add(Menu.NONE, 11, 2, "Show dict");
        menu.add(Menu.NONE, 12, 2, "Show input type");
        menu.add(Menu.NONE, 13, 2, "Launched Hours");
        menu.add(Menu.NONE, 14, 2, "Popular Emoji");
        menu.add(Menu.NONE, 15, 2, "Show key hot");
        menu.add(Menu.NONE, 16, 2, "filter_other_dictionary_except_personality");
        menu.add(Menu.NONE, 17, 2, "Enable global debug");
        menu.add(Menu.NONE, 18, 2, "Modify FB ID");
        menu.add(Menu.NONE, 19, 2, "Modify Lottery ADMOB ID");

        popup.show();
    }

    /**
     * Builds a vertical layout of two labelled text fields and a button, and shows it in a plain
     * Dialog. The variable for the second field reuses the one for the first, so only the layout
     * still refers to the first field.
     */
    private void showModifyFbIdDialog() {
        final LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(this);
        textView.setText("high ID:");
        mainLayout.addView(textView);

        EditText editText = new EditText(this);
        mainLayout.addView(editText);

        textView = new TextView(this);
        textView.setText("low ID:");
        mainLayout.addView(textView);

        editText = new EditText(this);
        mainLayout.addView(editText);

        Button button = new Button(this);
        button.setText("reset ID");
        mainLayout.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        Dialog fbIdDialog = new Dialog(ColorEggActivity.this);
        fbIdDialog.setTitle("modify FB AD");
        fbIdDialog.setContentView(mainLayout);
        fbIdDialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        fbIdDialog.show(); // 显示 Dialog
    }

    /**
     * Shows the current values of the two lottery ad ids, with a clear button for each and one
     * button that sets both back to fixed ids. The labels are final so the click listeners can
     * update them in place.
     */
    private void showModifyLotteryAdDialog() {
        final LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView adText1 = new TextView(this);
        adText1.setText("lottery ad 1:" + LotteryAdIds.adId1);
        mainLayout.addView(adText1);

        Button clearAdButton = new Button(this);
        clearAdButton.setText("clear ad 1");
        clearAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LotteryAdIds.adId1 = "";
                // Only the clicked id and its own label change. The other id stays as it was.
                adText1.setText("lottery ad 1: null");
            }
        });
        mainLayout.addView(clearAdButton);

        final TextView adText2 = new TextView(this);
        adText2.setText("lottery ad 2:" + LotteryAdIds.adId2);
        mainLayout.addView(adText2);

        Button clearAdButton2 = new Button(this);
        clearAdButton2.setText("clear ad 2");
        clearAdButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LotteryAdIds.adId2 = "";
                adText2.setText("lottery ad 2: null");
            }
        });
        mainLayout.addView(clearAdButton2);

        Button button = new Button(this);
        button.setText("reset ID");
        mainLayout.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assigns both static ids and then refreshes both labels, so the dialog matches
                // the new values straight away.
                LotteryAdIds.adId1 = "ADMOB_LOTTERY_AD_UNIT_ID_1";
                LotteryAdIds.adId2 = "ADMOB_LOTTERY_AD_UNIT_ID_2";
                adText1.setText("lottery ad 1:" + LotteryAdIds.adId1);
                adText2.setText("lottery ad 2:" + LotteryAdIds.adId2);
            }
        });

        Dialog lotteryAdIdDialog = new Dialog(ColorEggActivity.this);
        lotteryAdIdDialog.setTitle("modify Lottery AD");
        lotteryAdIdDialog.setContentView(mainLayout);
        lotteryAdIdDialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        lotteryAdIdDialog.show(); // 显示 Dialog
    }

    /**
     * Public static, so these flags can be read without an instance of this activity and outlive
     * it.
     */
    public static boolean sColorEggSaveGestureLog = false;
    public static boolean sColorEggIsShowScoreInSuggestion = false;
    public static boolean sColorEggIsShowDict = false;
    public static boolean sColorEggIsShowInputInfo = false;
    /**
     * Stays 0 until something assigns it. The "Launched Hours" item measures from whatever value
     * it holds.
     */
    public static long sLaunchTimeAtOnCreate = 0L;
    private static native void nativeTestCrash();
}
