/*
 * Hosts a three-tab home screen (theme center, typing, settings) that shows one fragment at a time
 * in a single container, switching among three fragments held in one array. Launch and new intents
 * go through handleIntent, which maps the "to" and "from" extras to a tab index, switches fragment
 * and forwards the intent to that fragment; tab clicks go through onClick. selectTab keeps the tab
 * views' selected state, currentTab and the ThemeTabListener callbacks in step, while
 * switchFragment hides the previous fragment and adds or shows the new one, tracking it in
 * mCurrent. Registrations made in onCreate (badge receiver and listener, ThemeStore,
 * LocalThemeManager) are undone in onDestroy, and a background "theme_icon" task runs on every
 * handled intent and every resume.
 */
package com.cmcm.keyboard.theme;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.inputmethod.keyboard.KeyboardMemoryReporter;
import com.android.inputmethod.latin.settings.ui.HomeSettingsFragment;
import com.android.inputmethod.latin.settings.ui.SettingsActivity;
import com.android.inputmethod.theme.store.ThemeStore;
import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.cmcm.keyboard.theme.badge.BadgeGetActivity;
import com.cmcm.keyboard.theme.contract.LocalThemeManager;
import com.cmcm.keyboard.theme.fragment.ThemeCenterFragment;
import com.cmcm.keyboard.theme.fragment.ThemeTypingFragment;
import com.cmcm.keyboard.theme.utils.CacheService;
import com.cmcm.keyboard.theme.utils.ContentViewHolder;
import com.cmcm.keyboard.theme.utils.ThemeFragmentHelper;
import com.telbenex.common.data.AsyncValueTask;
import com.telbenex.common.data.provider.StoreProvider;
import com.telbenex.common.data.task.TaskManager;
import com.telbenex.keyboard.commonutils.BaseBroadcastReceiver;
import com.telbenex.keyboard.commonutils.DeviceInfo;
import com.telbenex.keyboard.commonutils.ScreenUtils;
import com.telbenex.keyboard.commonutils.ThreadUtils;
import com.telbenex.keyboard.commonutils.job.JobExecutor;
import com.telbenex.keyboard.commonutils.prefs.KeyboardSettings;

import java.util.concurrent.Future;

import ext.context.wrapper.base.WrappedContext;
import panda.keyboard.emoji.account.aidl.AccountServiceClient;
import panda.keyboard.emoji.badge.aidl.BadgeServiceClient;
import panda.keyboard.emoji.badge.aidl.IBadgeListener;
import panda.keyboard.emoji.gdpr.GdprChecker;
import panda.keyboard.emoji.performance.PerformanceManager;
import panda.keyboard.emoji.performance.aidl.KeyboardPerformanceData;

/**
 * 容器页面 [主题中心 | 打字 | 设置]
 */
public class ThemeHomeActivity extends android.support.v4.app.FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    /**
     * 主题TAB
     */
    private static final int TAB_THEME = 0;
    /**
     * 打字TAB
     */
    private static final int TAB_TYPING = 1;
    /**
     * 设置TAB
     */
    private static final int TAB_SETTING = 2;

    /**
     * -1 means no tab chosen yet, so the first handleIntent always sees lastTab != tab and
     * performs the initial fragment switch; selectTab then stores 0, 1 or 2.
     */
    private int currentTab = -1;
    private View typingTab, settingTab, themeTab; // 底部TAB
    private View badgeTip; // 徽章提示
    private View redDotTip; // 小红点提示
    /**
     * Indexed by TAB_THEME, TAB_TYPING and TAB_SETTING; mFragmentTags uses the same indexes, so
     * mFragments[i] is always added under mFragmentTags[i].
     */
    private Fragment[] mFragments; // FRAGMENT
    private String[] mFragmentTags; // FRAGMENT TAG
    /**
     * Kept apart from resumeThemeIconFuture so onDestroy can cancel both; each handleIntent call
     * replaces this reference with the newest task.
     */
    private Future themeIconFuture; // 主题图标任务（处理意图时启动）
    private Future resumeThemeIconFuture; // 主题图标任务（onResume时启动）

    /**
     * Reloaded on every onResume and read only by buildPerformanceSummary when the typing tab is
     * clicked.
     */
    private KeyboardPerformanceData mPerformanceData; // 打字表现数据
    /**
     * Overwritten from the "to" and "from" extras on each handleIntent call.
     */
    private String toTarget, fromSource; // 传入参数
    private KeyboardMemoryReporter memoryReporter;

    private BroadcastReceiver mBadgeReceiver = new BadgeUpdateReceiver();
    /**
     * Fragment currently shown in home_container, null until the first switchFragment;
     * switchFragment compares against it to skip a transaction when the target is already showing.
     */
    private Fragment mCurrent;
    private View mTabContainer;
    private ContentViewHolder contentHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started at creation; onDestroy reports it only when the last report is over 24 hours
        // old, otherwise it is dropped unreported.
        memoryReporter = new KeyboardMemoryReporter();
        memoryReporter.start();

        setContentView(R.layout.activity_theme_home);

        // The content holder exists only when this setting is on, and releaseContentHelper in
        // onDestroy frees it.
        if (KeyboardSettings.getInstance().shouldAdjustContent()) {
            if (contentHelper == null) {
                contentHelper = new ContentViewHolder(findViewById(R.id.ll_content));
            }
            contentHelper.apply();
        }
        // 获取Fragments
        mFragments = new Fragment[] { new ThemeCenterFragment(), new ThemeTypingFragment(), new HomeSettingsFragment() };
        // Order must match the TAB_ constants, since handleIntent, selectTab and onClick index
        // both arrays with them.
        mFragmentTags = new String[] { "theme_center", "theme_typing", "theme_setting" };
        // 底部选项卡
        mTabContainer = findViewById(R.id.home_tab_container);
        settingTab = findViewById(R.id.tab_setting);
        settingTab.setOnClickListener(this);
        themeTab = findViewById(R.id.tab_theme);
        // Default highlight before any intent is handled; the selectTab call inside handleIntent
        // then resets all three tab views.
        themeTab.setSelected(true); // 本地缺省选中主题中心
        themeTab.setOnClickListener(this);
        typingTab = findViewById(R.id.tab_typing);
        typingTab.setOnClickListener(this);
        // 徽章提示
        badgeTip = findViewById(R.id.badge_activate_tip);
        // 小红点提示
        redDotTip = findViewById(R.id.redDot_activate_tip);
        // 处理意图
        handleIntent(getIntent());
        // 注册徽章更新广播接收者
        IntentFilter intentFilter = new IntentFilter("action_badge_update");
        // Unregistered in onDestroy; its handler does nothing beyond checking isFinishing.
        registerReceiver(mBadgeReceiver, intentFilter);
        // 启动本地缓存服务
        CacheService.start(getApplicationContext(), true);
        // Paired with ThemeStore.close in onDestroy.
        ThemeStore.open();
        BadgeServiceClient.getInstance().prepare();
        // The listener shows badgeTip when a badge is activated; onDestroy unregisters it before
        // nulling badgeTip.
        BadgeServiceClient.getInstance().registerListener(badgeListener);
        // Paired with detach at the end of onDestroy.
        LocalThemeManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ThemeStore.close();
        // 取消任务
        TaskManager.getInstance().cancel(themeIconFuture);
        // Both theme icon tasks are cancelled through TaskManager, and the references dropped so
        // the finished activity holds no futures.
        TaskManager.getInstance().cancel(resumeThemeIconFuture);
        themeIconFuture = null;
        resumeThemeIconFuture = null;

        ScreenUtils.release(this);
        BadgeServiceClient.getInstance().unregisterListener(badgeListener);
        // Unregister comes first, so the service no longer calls this listener once the field is
        // cleared.
        badgeListener = null;
        badgeTip = null;
        // 注销徽章更新广播接收者
        unregisterReceiver(mBadgeReceiver);
        mBadgeReceiver = null;
        // 数据上报（每天最多一次）
        long now = System.currentTimeMillis();
        long lastReportTime = KeyboardSettings.getInstance().getLong("key_hometheme_memory_report_timer");
        // At most one report per 24 hours (86,400,000 ms): stored time T and now T+23h skips,
        // T+25h reports and stores now; a stored 0 is treated as never reported.
        if (lastReportTime == 0 || now - lastReportTime > 24 * 3600 * 1000) {
            KeyboardSettings.getInstance().putLong("key_hometheme_memory_report_timer", now);
            if (memoryReporter != null) {
                memoryReporter.report("1", true, "0");
                memoryReporter = null;
            }
        }
        // Idempotent: a second call finds contentHelper null and does nothing.
        releaseContentHelper();
        LocalThemeManager.getInstance().detach();
    }

    public void releaseContentHelper() {
        if (contentHelper != null) {
            contentHelper.release();
            contentHelper = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理意图
        handleIntent(intent);

        // Besides handleIntent, which may already have forwarded the intent, any attached theme
        // center and typing fragments also get it through onNewIntent, so one fragment can see the
        // same intent twice.
        ThemeCenterFragment themeCenterFragment = ThemeFragmentHelper.findThemeCenterFragment(this);
        if (themeCenterFragment != null) {
            themeCenterFragment.onNewIntent(intent);
        }

        ThemeTypingFragment themeTypingFragment = ThemeFragmentHelper.findThemeTypingFragment(this);
        if (themeTypingFragment != null) {
            themeTypingFragment.onNewIntent(intent);
        }
    }

    /**
     * Null intents are ignored; otherwise the intent may start the setup wizard, picks the tab,
     * switches or reuses its fragment, forwards the extras and always starts a theme icon task.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only records that the wizard flow started; tab choice is unaffected.
        if (intent.getBooleanExtra("start_from_theme_wizard", false)) {
            KeyboardSettings.getInstance().markThemeWizardStarted();

        }
        // 是否跳转到初始化设置向导
        if (!ThemeFragmentHelper.isKeyboardSetUp(this)) {
            // Started when the keyboard is not set up, with request code 102; processing
            // continues, so the tab underneath is still chosen.
            Intent setupWizardIntent = new Intent();
            setupWizardIntent.setComponent(new ComponentName(getPackageName(), "cmcm.wizard.SetupWizardActivity"));
            setupWizardIntent.putExtra("to_setup_setting", true);
            startActivityForResult(setupWizardIntent, 102);
        }
        // Default: any intent matching none of the rules below ends on the theme tab.
        int tab = TAB_THEME;
        // 记录上次位置
        int lastTab = currentTab;
        toTarget = intent.getStringExtra("to");
        fromSource = intent.getStringExtra("from");
        String task = intent.getStringExtra("task");
        // 逻辑算法整理
        boolean toSettingTab = ("setting_panel".equals(fromSource) || "theme_typing".equals(toTarget));
        boolean toTypingTab = "typing".equals(toTarget);
        boolean mineActivityFrom = "mine_activity".equals(fromSource);
        boolean weeklyClickFrom = "weekly_click".equals(fromSource);
        boolean themeWithRedDot = "theme_with_red_dot_click".equals(fromSource);
        // Compared ignoring case and used only in the typing branch to report a click.
        boolean notifyFrom = "notify".equalsIgnoreCase(fromSource);
        if (toSettingTab) {
            tab = TAB_SETTING;
            // Settings and typing targets show the red dot; only a click on the theme tab in
            // onClick hides it again.
            if (redDotTip.getVisibility() != View.VISIBLE) {
                redDotTip.setVisibility(View.VISIBLE);
            }
            // Also makes the tab container visible.
            refreshThemeCenter();
        } else if (toTypingTab) {
            tab = TAB_TYPING;
            if (redDotTip.getVisibility() != View.VISIBLE) {
                redDotTip.setVisibility(View.VISIBLE);
            }
            if (notifyFrom) {
                UserBehaviorReporter.getInstance().report(false, "cminput_store_tmessage_click", "value", "1", "inlet", "1");
            }
        } else if (mineActivityFrom || themeWithRedDot || weeklyClickFrom) {
            tab = TAB_THEME;
        }
        // Switch only on a tab change: first call has lastTab -1 and tab 0, so it switches; a
        // later to="typing" while already on typing gives 1 == 1 and only forwards the extras.
        if (lastTab != tab) {
            Fragment newFragment = mFragments[tab];
            switchFragment(newFragment, mFragmentTags[tab]);
            if (newFragment instanceof ThemeTypingFragment) {
                Bundle extras = new Bundle();
                extras.putString("task", task);
                extras.putString("from", fromSource);
                final ThemeTypingFragment typingFragment = (ThemeTypingFragment) newFragment;
                typingFragment.setExtras(extras);
                typingFragment.handleIntent(intent);
            } else if (newFragment instanceof ThemeCenterFragment) {
                if (mineActivityFrom) {
                    ThemeCenterFragment themeCenterFragment = (ThemeCenterFragment) newFragment;
                    // The flag is written into the caller's Intent itself, so the same object
                    // later passed to onNewIntent of the fragments carries it too.
                    intent.putExtra("start_from_mine_activity", true);
                    themeCenterFragment.handleIntent(intent, false);
                } else if (weeklyClickFrom) {
                    ThemeCenterFragment themeCenterFragment = (ThemeCenterFragment) newFragment;
                    intent.putExtra("start_from_keyboard_weekly", true);
                    themeCenterFragment.handleIntent(intent, false);
                } else if (themeWithRedDot) {
                    ThemeCenterFragment themeCenterFragment = (ThemeCenterFragment) newFragment;
                    intent.putExtra("start_from_keyboard_red_dot", true);
                    themeCenterFragment.handleIntent(intent, false);
                }
            }
            // Runs after switchFragment, so ThemeTabListener callbacks see the new fragment
            // already shown.
            selectTab(tab);
            showTabContainer();
        } else {
            // Same forwarding as above but without switching, selecting a tab or showing the tab
            // container.
            Fragment fragment = mFragments[tab];
            if (fragment instanceof ThemeTypingFragment) {
                Bundle extras = new Bundle();
                extras.putString("task", task);
                extras.putString("from", fromSource);
                final ThemeTypingFragment typingFragment = (ThemeTypingFragment) fragment;
                typingFragment.setExtras(extras);
                typingFragment.handleIntent(intent);
            } else if (fragment instanceof ThemeCenterFragment) {
                if (mineActivityFrom) {
                    ThemeCenterFragment themeCenterFragment = (ThemeCenterFragment) fragment;
                    intent.putExtra("start_from_mine_activity", true);
                    themeCenterFragment.handleIntent(intent, false);
                } else if (weeklyClickFrom) {
                    ThemeCenterFragment themeCenterFragment = (ThemeCenterFragment) fragment;
                    intent.putExtra("start_from_keyboard_weekly", true);
                    themeCenterFragment.handleIntent(intent, false);
                } else if (themeWithRedDot) {
                    ThemeCenterFragment themeCenterFragment = (ThemeCenterFragment) fragment;
                    intent.putExtra("start_from_keyboard_red_dot", true);
                    themeCenterFragment.handleIntent(intent, false);
                }
            }
        }

        // 启动主题图标任务
        AsyncValueTask<Boolean> dataTask = new ThemeIconTask();
        String name = "theme_icon";
        Runnable runner = TaskManager.getInstance().create(name, dataTask, true);
        // Submitted with the shown argument and kept so onDestroy can cancel it.
        themeIconFuture = JobExecutor.getInstance().submit(runner, 4);
    }

    public ThemeCenterFragment getThemeCenterFragment() {
        // Returns the instance built in onCreate whether or not it has been added to the fragment
        // manager yet.
        return mFragments[TAB_THEME] == null ? null : (ThemeCenterFragment) mFragments[TAB_THEME];
    }

    private void refreshThemeCenter() {
        // Found by tag only after switchFragment has added it; it is refreshed only while the tab
        // container is hidden, then the container is shown either way.
        ThemeCenterFragment fragment = (ThemeCenterFragment) getSupportFragmentManager().findFragmentByTag("theme_center");
        if (fragment != null) {
            if (mTabContainer.getVisibility() == View.GONE) {
                fragment.refresh();
            }
        }
        showTabContainer();
    }

    public void selectTab(int index) {
        // currentTab is set before any callback, so listeners and onClick see the new index; an
        // index outside 0 to 2 changes only currentTab.
        currentTab = index;
        if (index == TAB_THEME) {
            themeTab.setSelected(true);
            typingTab.setSelected(false);
            settingTab.setSelected(false);
            // Each branch selects exactly one tab view, calls onTabSelected on that tab's fragment
            // and onTabUnselected on the other two, for fragments implementing ThemeTabListener.
            if (mFragments[TAB_THEME] instanceof ThemeTabListener) {
                ThemeTabListener listener = (ThemeTabListener) mFragments[TAB_THEME];
                listener.onTabSelected();
            }

            if (mFragments[TAB_TYPING] instanceof ThemeTabListener) {
                ThemeTabListener listener = (ThemeTabListener) mFragments[TAB_TYPING];
                listener.onTabUnselected();
            }

            if (mFragments[TAB_SETTING] instanceof ThemeTabListener) {
                ThemeTabListener listener = (ThemeTabListener) mFragments[TAB_SETTING];
                listener.onTabUnselected();
            }

        } else if (index == TAB_TYPING) {
            themeTab.setSelected(false);
            typingTab.setSelected(true);
            settingTab.setSelected(false);
            if (mFragments[TAB_THEME] instanceof ThemeTabListener) {
                ThemeTabListener listener = (ThemeTabListener) mFragments[TAB_THEME];
                listener.onTabUnselected();
            }

            if (mFragments[TAB_TYPING] instanceof ThemeTabListener) {
                ThemeTabListener listener = (ThemeTabListener) mFragments[TAB_TYPING];
                listener.onTabSelected();
            }

            if (mFragments[TAB_SETTING] instanceof ThemeTabListener) {
                ThemeTabListener listener = (ThemeTabListener) mFragments[TAB_SETTING];
                listener.onTabUnselected();
            }

            // Every selection of the typing tab, by click or by intent, opens BadgeGetActivity
            // while a badge is pending.
            if (BadgeServiceClient.getInstance().getPendingBadge() != null) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), BadgeGetActivity.class);
                intent.putExtra("key_from", 1);
                startActivity(intent);
            }

        } else if (index == TAB_SETTING) {
            themeTab.setSelected(false);
            typingTab.setSelected(false);
            settingTab.setSelected(true);

            if (mFragments[TAB_THEME] instanceof ThemeTabListener) {
                ThemeTabListener listener = (ThemeTabListener) mFragments[TAB_THEME];
                listener.onTabUnselected();
            }

            if (mFragments[TAB_TYPING] instanceof ThemeTabListener) {
                ThemeTabListener listener = (ThemeTabListener) mFragments[TAB_TYPING];
                listener.onTabUnselected();
            }

            if (mFragments[TAB_SETTING] instanceof ThemeTabListener) {
                ThemeTabListener listener = (ThemeTabListener) mFragments[TAB_SETTING];
                listener.onTabSelected();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // 上报UBA
        if (v == themeTab && currentTab != TAB_THEME) {
            if (redDotTip.getVisibility() == View.VISIBLE) {
                redDotTip.setVisibility(View.GONE);
            }
            selectTab(TAB_THEME);
            switchFragment(mFragments[TAB_THEME], mFragmentTags[TAB_THEME]);
            UserBehaviorReporter.getInstance().report(false, "cminputcn_store_ftab", "action", "1", "number", "10000");
            // 主题中心Tab点击[inlet=6]
            String condition = "0";
            // Read after switchFragment, so mCurrent is the theme center here and its report tab
            // replaces the "0" fallback.
            if (mCurrent != null && mCurrent instanceof ThemeCenterFragment) {
                condition = ((ThemeCenterFragment) mCurrent).getReportTab();
            }
            UserBehaviorReporter.getInstance().report(false, "cminput_store_show", "tab", condition, "inlet", "6");
        } else if (v == typingTab && currentTab != TAB_TYPING) {
            selectTab(TAB_TYPING);
            switchFragment(mFragments[TAB_TYPING], mFragmentTags[TAB_TYPING]);
            // Empty string when no performance data has been loaded.
            String summary = buildPerformanceSummary();
            UserBehaviorReporter.getInstance().report(false, "cminputcn_store_ftab", "action", "3", "number", summary);
        } else if (v == settingTab && currentTab != TAB_SETTING) {
            selectTab(TAB_SETTING);
            switchFragment(mFragments[TAB_SETTING], mFragmentTags[TAB_SETTING]);
            UserBehaviorReporter.getInstance().report(false, "cminputcn_store_ftab", "action", "2", "number", "10000");
        }
    }

    private String buildPerformanceSummary() {
        String performanceSummary = "";
        if (mPerformanceData != null) {
            // Device info is joined to the tap count with no separator, then the other values
            // follow space-separated; distance uses two decimals in the default locale, so 12.345
            // becomes "12.35".
            performanceSummary += "" + DeviceInfo.get(getApplicationContext()) + mPerformanceData.getAllTaps() + " " + mPerformanceData.getEfficient() + " "
                    + mPerformanceData.getTapSaved() + " " + mPerformanceData.getWordsPredicted() + " "
                    + mPerformanceData.getWordsCompleted() + " " + mPerformanceData.getWordsCorrected() + " "
                    + String.format("%.2f", mPerformanceData.getDistanceFlowed()) + " " + mPerformanceData.getWordsFlowed();
        }
        return performanceSummary;
    }

    public void hideTabContainer() {
        // hideTabContainer and showTabContainer toggle only visibility; refreshThemeCenter checks
        // for GONE to decide whether to refresh.
        mTabContainer.setVisibility(View.GONE);
    }

    public void showTabContainer() {
        mTabContainer.setVisibility(View.VISIBLE);
    }

    private void switchFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // Returning early avoids an empty transaction and duplicate onSwitchedOut/onSwitchedIn
        // calls.
        if (mCurrent == fragment)
            return;
        // The theme center is told it leaves or enters before the transaction is built.
        if (mCurrent instanceof ThemeCenterFragment) {
            ((ThemeCenterFragment) mCurrent).onSwitchedOut();
        }
        if (fragment instanceof ThemeCenterFragment) {
            ((ThemeCenterFragment) fragment).onSwitchedIn();
        }
        // 切换Fragment
        FragmentTransaction ft = fm.beginTransaction();
        if (mCurrent != null) {
            ft.hide(mCurrent);
        }
        // A fragment is added once under its tag and afterwards only shown or hidden, so its
        // instance and view stay alive across switches.
        if (!fragment.isAdded()) {
            ft.add(R.id.home_container, fragment, tag);
        } else {
            ft.show(fragment);
        }
        // commit schedules the transaction, but mCurrent is updated at once so the next switch
        // hides the right fragment.
        ft.commit();
        mCurrent = fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Settings handling runs first; the theme center is notified only while attached and
        // visible.
        SettingsActivity.handlePermissionsResult(permissions, grantResults, this);
        ThemeCenterFragment fragment = ThemeFragmentHelper.findThemeCenterFragment(this);
        if (fragment != null && fragment.isVisible()) {
            fragment.onPermissionsResult();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context use in this activity goes through the WrappedContext around the base.
        super.attachBaseContext(new WrappedContext(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A false result closes the activity; a skipped check keeps it open.
        GdprChecker.check(this, new GdprChecker.Callback() {
            @Override
            public void onResult(boolean checkResult) {
                if (!checkResult) {
                    finish();
                }
            }

            @Override
            public void onSkipped() {

            }
        });
        // 启动主题图标任务
        AsyncValueTask<Boolean> dataTask = new ThemeIconTask();
        String name = "theme_icon";
        Runnable runner = TaskManager.getInstance().create(name, dataTask, true);
        // Runs through execute, unlike the submit call in handleIntent, and is stored separately
        // so both can be cancelled.
        resumeThemeIconFuture = JobExecutor.getInstance().execute(runner);
        // Store data is refreshed on every resume except while the settings tab is active.
        if (currentTab != TAB_SETTING) {
            StoreProvider.refresh();
        }

        // 获取打字信息
        mPerformanceData = PerformanceManager.getInstance().getPerformanceData();
        // 隐藏徽章提示并刷新徽章
        badgeTip.setVisibility(View.GONE);
        // Badge tip is hidden first; the listener shows it again if a badge gets activated.
        BadgeServiceClient.getInstance().refresh();
        // Badge check runs only for a logged-in account.
        if (AccountServiceClient.getInstance().getState() == AccountServiceClient.STATE_LOGGED_IN) {
            BadgeServiceClient.getInstance().checkBadge(5);
        }
    }

    @Override
    public void onBackPressed() {
        // The theme center gets first chance: handleBackPressed returning true means it consumed
        // the press, so the activity finishes only on false; other tabs finish at once.
        boolean result = false;
        if (mCurrent != null && mCurrent instanceof ThemeCenterFragment) {
            ThemeCenterFragment centerFragment = (ThemeCenterFragment) mCurrent;
            result = !centerFragment.handleBackPressed();
        } else {
            result = true;
        }

        if (result) {
            finish();
        }
    }

    /**
     * Runs the value supplied to the task and notifies StoreProvider only when it is true.
     */
    public static class ThemeIconTask extends AsyncValueTask<Boolean> {
        @Override
        public void run() {
            Boolean isShow = getValue();
            if (isShow) {
                StoreProvider.onThemeIconChanged();
            }
        }

    }

    /**
     * Empty and without super, so no fragment or view state is written to outState; a recreated
     * activity builds fresh fragments in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public class BadgeUpdateReceiver extends BaseBroadcastReceiver {
        @Override
        public void handleReceive(Context context, Intent intent) {
            // Returns when finishing and otherwise does nothing further.
            if (isFinishing()) {
                return;
            }
        }
    }

    /**
     * Called by the badge service; the view change is handed to ThreadUtils.post instead of
     * touching the view on the calling thread, and the null check covers a post that runs after
     * onDestroy cleared badgeTip.
     */
    private IBadgeListener badgeListener = new IBadgeListener.Stub() {

        @Override
        public void onBadgeActivated() {
            ThreadUtils.post(0, new Runnable() {
                @Override
                public void run() {
                    if (badgeTip != null) {
                        badgeTip.setVisibility(View.VISIBLE);
                    }
                }

            });

        }

    };

}
