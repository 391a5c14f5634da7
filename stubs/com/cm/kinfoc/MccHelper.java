// Stand-in for the kinfoc analytics SDK's MCC helper: the SIM's mobile country code, "0" when unknown.
package com.cm.kinfoc;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MccHelper {

    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "0";
    }
}
