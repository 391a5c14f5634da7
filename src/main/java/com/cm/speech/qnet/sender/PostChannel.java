/*
 * Lifecycle for sending audio: start, queue chunks, then stop.
 */
package com.cm.speech.qnet.sender;

import com.cm.speech.qnet.bean.AudioChunk;

public interface PostChannel {

    void start();

    void enqueue(AudioChunk chunk);

    void stop();
}
