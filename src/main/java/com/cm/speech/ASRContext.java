package com.cm.speech;

/**
 * Process-wide recognition context: the engine type and the voiceprint values sent with a
 * session. Only engineType is ever set; the others keep their defaults.
 */
public class ASRContext {

    public enum EngineType {
        ONESHOT,
        CONTINUOUS,
        HAS_INTENT,
        SPEAKER_ENROLL
    }

    public static EngineType engineType;

    private static int contextType;
    private static int utt;
    private static int speakerMode;
    private static String uid;
    private static String aid;
    private static String vcode;

    public static int getContextType() {
        return contextType;
    }

    public static int getUtt() {
        return utt;
    }

    public static int getSpeakerMode() {
        return speakerMode;
    }

    public static String getUid() {
        return uid;
    }

    public static String getAid() {
        return aid;
    }

    public static String getVcode() {
        return vcode;
    }
}
