// Stand-in for the kinfoc analytics SDK's event reporter: keeps each reported event in
// memory (so a test can read it) and logs it; nothing is sent anywhere.
package com.cm.kinfoc.userbehavior;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserBehaviorReporter {

    /** Every reported event, as "event k1=v1 k2=v2 ...", in order. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static final UserBehaviorReporter INSTANCE = new UserBehaviorReporter();

    public static UserBehaviorReporter getInstance() {
        return INSTANCE;
    }

    public void report(boolean force, String event, String... keyValues) {
        StringBuilder sb = new StringBuilder(event);
        for (int i = 0; keyValues != null && i + 1 < keyValues.length; i += 2) {
            sb.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        EVENTS.add(sb.toString());
        Log.d("kinfoc", sb.toString());
    }

    public void reportEvent(boolean force, String event, String... keyValues) {
        report(force, event, keyValues);
    }
}
