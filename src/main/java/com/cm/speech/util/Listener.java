/*
 * A callback with no arguments and no result, fired through onEvent.
 */
package com.cm.speech.util;

public interface Listener {
    void onEvent();
}
