package com.cm.speech.asr;

/**
 * Fields are set only in the constructor; value may be any object.
 */
public class KeyValueHolder {

    private String key;
    private Object value;

    public KeyValueHolder(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
