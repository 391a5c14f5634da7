/*
 * Mutable pair of a session id, stored as the handler, and the recognized text;
 * AsrEventListenerImpl fills the handler with the sid from the result packet.
 */
package com.cm.speech.asr.typewriting;

/**
 * 识别结果容器
 */

public class RecognizeResult {

    private String mHandler;
    private String mResult;

    public RecognizeResult(String handle, String result) {
        mHandler = handle;
        mResult = result;
    }

    public String getHandler() {
        return mHandler;
    }

    public void setHandler(String handler) {
        mHandler = handler;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }
}
