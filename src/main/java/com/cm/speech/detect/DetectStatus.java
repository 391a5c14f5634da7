/*
 * Holds one diagnostic check's outcome: the source that produced it, an availability verdict that
 * starts at UNKNOWN, and free-text details. All fields are public and mutable, so tasks fill them
 * in after construction.
 */
package com.cm.speech.detect;

public class DetectStatus {

    public Availability status = Availability.UNKNOWN;
    public String logPath = "";
    /**
     * Fixed at construction; every other field can be reassigned by any holder.
     */
    public final DetectSource type;
    public String pcmData = "";
    public String otherInfo = "";

    public DetectStatus(DetectSource type) {
        this.type = type;
    }

    public Availability getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Fields are concatenated as they are, so an otherInfo set to null prints as "null".
        return "Status{" +
                "status=" + status +
                ", logPath='" + logPath + '\'' +
                ", type=" + type +
                ", pcmData='" + pcmData + '\'' +
                ", otherInfo='" + otherInfo + '\'' +
                '}';
    }

    public void setStatus(Availability status) {
        this.status = status;
    }

    public enum DetectSource {
        HAL,
        FRAMEWORK,
        APP,
        RECOGNIZE,
        ALGORITHM,
        USER_BEHAVIOR,
        AUDIO_STATE
    }

    public enum Availability {
        UNKNOWN,
        ENABLED,
        DISABLED,
        BLOCKED
    }

    public DetectSource getType() {
        return type;
    }
}
