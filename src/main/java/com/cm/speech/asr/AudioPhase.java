package com.cm.speech.asr;

/**
 * Place of an audio packet in its stream.
 */
public enum AudioPhase {
    BEGIN,
    DEFAULT,
    END
}
