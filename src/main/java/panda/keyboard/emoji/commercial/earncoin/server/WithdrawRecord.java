/*
 * A withdraw record as parsed from the points server, with getters that turn each field into text
 * or a colour for a records row. The three status getters switch on the same codes. Any status
 * other than paid or failed, including codes not listed here, gets the processing text, colour and
 * description.
 */
package panda.keyboard.emoji.commercial.earncoin.server;

import android.content.Context;
import android.graphics.Color;

import com.telbenex.keyboard.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import panda.commercial.earncoin.resources.R;

/**
 * A withdraw: when (ms), the coins paid, the dollars asked for and where it stands.
 */
public class WithdrawRecord {

    private static final int STATUS_PROCESSING = 0;
    private static final int STATUS_PAID = 1;
    private static final int STATUS_FAILED = 2;

    /**
     * Epoch milliseconds. getDate formats it in the device's default time zone, because no zone is
     * set on the formatter.
     */
    public long time;
    public int coins;
    public String income;
    public int status;

    public String getDate() {
        // Locale.US keeps ASCII digits whatever the device's locale. A new formatter is made on
        // each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    public String getCoins() {
        // Shown as a deduction: a minus sign followed by NumberUtils' formatting of the coin
        // count.
        return "-" + NumberUtils.format(coins);
    }

    public String getExchangeRate() {
        // The server's income string is shown unchanged after a dollar sign, so "5" shows as "$
        // 5".
        return "$ " + income;
    }

    public CharSequence getStatusText(Context context) {
        switch (status) {
            case STATUS_PAID:
                return context.getString(R.string.withdraw_record_paid);
            case STATUS_FAILED:
                return context.getString(R.string.withdraw_record_failed);
            default:
                return context.getString(R.string.withdraw_record_processing);
        }
    }

    /**
     * Teal for paid, red for failed, and yellow for processing or any unknown status, matching the
     * fallback in the two text getters.
     */
    public int getStatusColor() {
        switch (status) {
            case STATUS_PAID:
                return Color.parseColor("#3ACACE");
            case STATUS_FAILED:
                return Color.parseColor("#FF5252");
            default:
                return Color.parseColor("#ECCF08");
        }
    }

    public CharSequence getStatusDescribe(Context context) {
        switch (status) {
            case STATUS_PAID:
                return context.getString(R.string.withdraw_record_paid_describe);
            case STATUS_FAILED:
                return context.getString(R.string.withdraw_record_failed_describe);
            default:
                return context.getString(R.string.withdraw_record_processing_describe);
        }
    }
}
