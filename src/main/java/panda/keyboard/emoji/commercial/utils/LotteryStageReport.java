package panda.keyboard.emoji.commercial.utils;

import com.cm.kinfoc.userbehavior.StatsReporter;

/**
 * Reports of the lucky wheel's stage ladder.
 */
public class LotteryStageReport {

    /**
     * @param flag "1" the stage's reward was granted, "0" it can be claimed
     */
    public static void reportStageReward(String stageIndex, String flag) {
        StatsReporter.report(false, "cminput_luckybox_stage", "stage", stageIndex, "flag", flag);
    }

    /**
     * @param type "1" the ladder's intro, "2" a stage's coins
     */
    public static void reportPopupShow(String type) {
        StatsReporter.report(false, "cminput_luckybox_popup", "type", type);
    }
}
