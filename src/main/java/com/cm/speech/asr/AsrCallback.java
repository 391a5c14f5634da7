package com.cm.speech.asr;

/**
 * Server and mode settings a client hands to the recognizer (see AsrParams).
 */
public interface AsrCallback {

    String getOpenId();

    String getHost();

    String getQnetUrl();

    String getUserParams();

    boolean isSecure();

    String getEngineType();

    String getQnetH2Url();
}
