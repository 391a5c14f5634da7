package com.cm.speech;

/**
 * Process-wide recognition context: the engine type and the voiceprint values sent with a
 * session. Only engineType is ever set; the others answer their defaults.
 */
public class ASRContext {

    public enum EngineType {
        ONESHOT,
        CONTINUOUS,
        HAS_INTENT,
        SPEAKER_ENROLL
    }

    public static EngineType engineType;

    public static int getContextType() {
        return 0;
    }

    public static int getUtt() {
        return 0;
    }

    public static int getSpeakerMode() {
        return 0;
    }

    public static String getUid() {
        return null;
    }

    public static String getAid() {
        return null;
    }

    public static String getVcode() {
        return null;
    }
}
