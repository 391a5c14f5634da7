package com.cm.speech.engine;

/**
 * listener for asr or vad layer.
 */
public interface SignalListener {

    /**
     * Volume updates and cut audio segments, each segment tagged with its xfId.
     */
    void onVolumeChanged(double vol);
    void onSegment(byte[] waveData, String xfId);
}
