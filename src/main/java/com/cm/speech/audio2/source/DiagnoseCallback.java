/*
 * Receives the signal that DiagnoseRecordSource.close has run.
 */
package com.cm.speech.audio2.source;

public interface DiagnoseCallback {
    void onClosed();
}
