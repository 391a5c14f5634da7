/*
 * Pairs a string key with a value of any type, both set in the constructor and read through
 * getters, with no setters.
 */
package com.cm.speech.asr;

public class KeyValueHolder<T> {

    private String key;
    private T value;

    public KeyValueHolder(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
