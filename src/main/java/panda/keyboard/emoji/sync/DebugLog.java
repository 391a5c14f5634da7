/*
 * Sends one message at a time to the shared debug logger under the tag "DebugLog".
 */
package panda.keyboard.emoji.sync;

import com.telbenex.keyboard.commonutils.LogUtils;

public class DebugLog {

    public static void log(String msg) {
        LogUtils.debug("DebugLog", msg);
    }
}
