/*
 * Playback control that a self-test drives by file path, then stops and releases.
 */
package com.cm.speech.detect.probe;

public interface DetectControl {

    void playPcm(String name);

    void stop();

    void release();
}
