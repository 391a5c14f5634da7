/*
 * Holds the decrypted reply text and any audio bytes that parseResponse found after it.
 */
package com.cm.speech.http;

public class RawResponse {
    public String text;
    public byte[] audio;

    public RawResponse() {

    }

    public RawResponse(String text, byte[] audio) {
        this.text = text;
        this.audio = audio;
    }

    public String getText() {
        return text;
    }
}
