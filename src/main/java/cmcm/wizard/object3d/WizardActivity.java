/*
 * Hosts a wizard panel inside a GL content view and reports how users move through it. onCreate
 * builds a root frame layout with a background and creates an anonymous WizardPanel whose next,
 * skip, finish and visibility callbacks forward to overridable hook methods. It then adds a corner
 * 3D view, a shadowed 3D view of the panel's main object and the panel's content view, and starts
 * activation tracking. advanceStep, isNotificationReady and onNotificationClicked all go through
 * wizardPanel, so they rely on onCreate having run and on onDestroy not yet having cleared the
 * panel. The hasInteracted flag and start time link the panel callbacks to the duration report
 * made when the theme center is opened.
 */
package cmcm.wizard.object3d;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import cmcm.wizard.AppResources;
import cmcm.wizard.Prefs;
import cmcm.wizard.WizardConfig;
import cmcm.wizard.WizardReporter;

import com.cm.kinfoc.userbehavior.BehaviorReporter;
import com.cmcm.gl.activity.GLActivity;
import com.cmcm.gl.engine.c3dengine.EngineUtils;
import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.cmcm.gl.widget.GLFrameLayout;
import com.cmcm.gl.widget.GLObject3dView;

/**
 * 引导界面上层的Activity基类,继承GLActivity
 */
public class WizardActivity extends GLActivity {

    /**
     * Root of the GL content view, kept so onDestroy can release it.
     */
    private GLFrameLayout rootLayout;

    protected WizardPanel wizardPanel;
    /**
     * Set by the next, skip and finish callbacks; it gates the duration report in
     * onOpenThemeCenter and is cleared there.
     */
    private boolean hasInteracted = false;
    private long startTimeMillis;//产生用户行为的起始时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so the reported duration also covers screen setup.
        startTimeMillis = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        rootLayout = new GLFrameLayout(getApplicationContext());
        rootLayout.setBackgroundResource(AppResources.WizardResources.wizard_bg);
        setGLContentView(rootLayout);

        // canSkipStep() is read here, during onCreate, so a subclass must be able to answer it
        // before its own code after super.onCreate has run.
        wizardPanel = new WizardPanel(this, canSkipStep()) {

            @Override
            public void onNext() {
                WizardActivity.this.onNextStep();
                hasInteracted = true;
            }

            @Override
            public void onSkip() {
                WizardActivity.this.onSkipStep();
                hasInteracted = true;
            }

            @Override
            public void onFinish() {
                WizardActivity.this.onFinishStep();
                hasInteracted = true;
                // The finish hook runs before the activity finishes.
                WizardActivity.this.finish();
            }

            @Override
            public void onOpenThemeCenter() {
                Intent intentTheme = new Intent();
                // The explicit package limits this action intent to components of this app.
                intentTheme.setPackage(WizardActivity.this.getPackageName());
                intentTheme.setAction("cmcm.keyboard.theme.center_cn");
                // The new-user guide flag is stored as false before the theme center is launched.
                Prefs.put(WizardActivity.this,
                        "key_new_user_guide_enable",
                        Boolean.valueOf(false));
                WizardActivity.this.startActivity(intentTheme);
                if (WizardActivity.this.hasInteracted) {
                    // Integer division truncates to whole seconds: a start at 10,000 ms and a
                    // click at 12,500 ms gives 2, while anything under one second gives 0 and is
                    // skipped by the check below.
                    long time = (System.currentTimeMillis() - startTimeMillis) / 1000;
                    if (startTimeMillis > 0 && time > 0) {
                        BehaviorReporter.report(true, "cminputcn_active_duration", "duration", String.valueOf(time), "class", "1");
                    }
                }
                // Cleared after every theme-center launch, whether or not a duration was reported.
                hasInteracted = false;
                WizardActivity.this.finish();
            }

            @Override
            public void onVisibilityChanged(boolean show) {
                WizardActivity.this.onWizardVisibilityChanged(show);
            }
        };

        GLObject3dView shadowView = new GLObject3dView(getApplicationContext());
        // Black shadow at alpha 200, offset vertically by 120 converted to pixels.
        shadowView.setShadowColor(Color.argb(200, 0, 0, 0));
        shadowView.setShadowRadius(0.5f);
        shadowView.setShadowPosition(0f, -EngineUtils.Dimens.toPixels(120.0F));
        shadowView.setContentObject3d(wizardPanel.getMainObject3d());

        GLObject3dView cornerView = new GLObject3dView(getApplicationContext());
        cornerView.setContentObject3d(wizardPanel.getCornerObject3d());

        rootLayout.addView(cornerView);
        rootLayout.addView(shadowView);
        rootLayout.addView(wizardPanel.getContentView());

        startActivationTracking();
    }

    public WizardPanel getWizardPanel() {
        return wizardPanel;
    }

    /**
     * 开始打点
     */
    public void startActivationTracking() {
        // Starts at stage 0 with the activation show and click event names; the callback ignores
        // both stage changes and reported events.
        startTracking(0, "cminput_activate_show", "cminput_activate_click", new ActivationTracker.TrackingCallback() {
            @Override
            public void onStageChanged(int trackingStage) {

            }

            @Override
            public void onEventReported(String event, int stage, int count) {

            }
        });
    }

    /**
     * 开始引用打点功能
     */
    public void startTracking(int startingStage, String showEvent, String clickEvent, ActivationTracker.TrackingCallback callback) {
        wizardPanel.startTracking(startingStage, showEvent, clickEvent, callback);
    }

    /**
     * 切换到指定步骤，第2步延迟500毫秒切换
     */
    public void advanceStep(int nextStage) {
        // Only stage 2 is delayed, by 500 ms on the GL engine. The runnable re-checks wizardPanel
        // because onDestroy may clear it before the task runs.
        if (nextStage == 2) {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    if (wizardPanel != null) {
                        wizardPanel.goToStage(2);
                    }
                }
            };
            GLEngine.getInstance().postDelayed(task, 500L);
        } else {
            wizardPanel.goToStage(nextStage);
        }
    }

    /**
     * 上报系统通知栏显示的打点，并返回系统通知栏是否准备完成。
     */
    public boolean isNotificationReady() {
        // The stage reported is the configured stage base plus 7.
        reportPendingEvent("key_first_notification_show",
                "cminput_activate_show",
                "" + (WizardConfig.getInstance().getStageBase() + 7));

        return wizardPanel.isNotificationReady();
    }

    /**
     * 上报待上报的项目。
     */
    public void reportPendingEvent(String prefKey, String event, String stageStr) {
        try {
            // The stored counter defaults to "1" and is set to "0" after a report, so the first
            // call reports a count of 1 and later calls report 0. A cast or parse failure skips
            // both the report and the reset.
            String counterStr = (String) Prefs.get(WizardActivity.this, prefKey, "1");
            WizardReporter.report(event, Integer.valueOf(stageStr).intValue(), Integer.valueOf(counterStr).intValue());
            counterStr = "0";
            Prefs.put(WizardActivity.this, prefKey, counterStr);
        } catch (Exception e) {
            // Malformed stored or stage values are ignored
        }
    }

    /**
     * 系统通知栏被点击时调用
     */
    public void onNotificationClicked() {
        // Same pending-report pattern as isNotificationReady, with the stage base plus 5.
        reportPendingEvent("key_first_notification_click",
                "cminput_activate_click",
                "" + (WizardConfig.getInstance().getStageBase() + 5));

        wizardPanel.onNotificationClicked();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The panel is released and nulled after the content view, which is what lets a pending
        // stage-2 task see null.
        releaseGLContentView(rootLayout);
        if (wizardPanel != null) {
            wizardPanel.release();
            wizardPanel = null;
        }
    }

    /**
     * Empty by default; subclasses override these hooks to react to panel events.
     */
    protected void onWizardVisibilityChanged(boolean show) {
    }

    public void onNextStep() {
    }

    public void onSkipStep() {
    }

    public void onFinishStep() {
    }

    /**
     * Defaults to false and is passed to the panel only once, at construction.
     */
    public boolean canSkipStep() {
        return false;
    }

}
