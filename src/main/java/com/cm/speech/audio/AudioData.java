/*
 * Chunk of audio bytes with a separate valid length, which can be smaller than the array.
 */
package com.cm.speech.audio;

public interface AudioData {

    byte[] getData();

    int getLength();

}
