/*
 * Contract for an audio link: feed phase-tagged audio chunks, poll or send parsed JSON results,
 * start, stop and report completion.
 */
package com.cm.speech.asr;

import com.cm.speech.http.ResultParser;

public interface AudioChannel {

    ResultParser.JsonResult pollResult() throws Exception;

    void sendResult(ResultParser.JsonResult res);

    void feedAudio(byte[] data, int offset, int length, AudioPhase state) throws Exception;

    void start();

    void stop();

    boolean isFinished();
}
