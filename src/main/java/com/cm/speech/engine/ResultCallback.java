/*
 * Callback receiving a result string and a flag marking the final one.
 */
package com.cm.speech.engine;

public interface ResultCallback {

    void onResult(String results, boolean isLast);
}
