/*
 * Single-method callback interface that receives a block of audio bytes.
 */
package com.cm.speech.engine;

public interface AudioDataListener {

    void onAudioData(byte[] data);
}
