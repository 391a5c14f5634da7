/*
 * Notifications raised as a self-test starts, stops and is released.
 */
package com.cm.speech.detect.probe;

public interface DetectCallback {

    void onStart();

    void onStop();

    void onRelease();
}
