/*
 * Holds one shared instance that sends the lucky box display event. Each event carries an action
 * string and the current time in milliseconds as text. The public byte-array constants come in two
 * numbering runs: typeCode1 to typeCode4 hold 1 to 4, and typeCode5 to typeCode14 start again at 1
 * and run to 10, so equal values appear under different names.
 */
package panda.keyboard.emoji.lottery.report;

import com.cm.kinfoc.userbehavior.StatsReporter;

public final class LotteryReport {

    public enum EntranceType {
        LAUNCHER, UNKNOWN,

    }

    public static final byte[] typeCode1 = new byte[]{1};
    public static final byte[] typeCode2 = new byte[]{2};

    public static final byte[] typeCode3 = new byte[]{3};
    public static final byte[] typeCode4 = new byte[]{4};

    public static final byte[] typeCode5 = new byte[]{1};
    public static final byte[] typeCode6 = new byte[]{2};
    public static final byte[] typeCode7 = new byte[]{3};
    public static final byte[] typeCode8 = new byte[]{4};
    public static final byte[] typeCode9 = new byte[]{5};
    public static final byte[] typeCode10 = new byte[]{6};
    public static final byte[] typeCode11 = new byte[]{7};
    public static final byte[] typeCode12 = new byte[]{8};
    public static final byte[] typeCode13 = new byte[]{9};
    public static final byte[] typeCode14 = new byte[]{10};
    private static final LotteryReport INSTANCE = new LotteryReport();

    private LotteryReport() {

    }

    public static synchronized LotteryReport getInstance() {
        return INSTANCE;

    }

    /**
     * Sends the event with the caller's action string as given and the time read at the moment of
     * the call. The first argument is false here, while the theme dialog reports with true.
     */
    public void reportLuckyBoxShow(String action) {
        StatsReporter.report(false, "cminput_luckybox_show",
                "action", action, "action_time", System.currentTimeMillis() + "");
    }
}
