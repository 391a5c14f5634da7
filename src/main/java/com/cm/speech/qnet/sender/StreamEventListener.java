/*
 * Callbacks from a streaming connection: response data, closure and backend errors.
 */
package com.cm.speech.qnet.sender;

public interface StreamEventListener {
    void onResponse(byte[] bytes, byte[] audioData, int length);
    void onConnectionClosed(int errorCode);
    void onBackendError(int errorCode);
}
