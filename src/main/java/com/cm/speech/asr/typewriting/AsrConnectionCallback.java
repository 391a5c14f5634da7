/*
 * Callback pair through which an event listener reports that the recognition engine's connection
 * was lost or made.
 */
package com.cm.speech.asr.typewriting;

public interface AsrConnectionCallback {

    void onAsrDisconnect();

    void onAsrConnect();

}
