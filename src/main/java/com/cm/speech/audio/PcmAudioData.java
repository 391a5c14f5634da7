/*
 * Holds a PCM byte array and the number of its valid bytes, and can be pooled through
 * CacheAudioData.
 */
package com.cm.speech.audio;

/**
 * PCM音频数据
 */
public class PcmAudioData extends CacheAudioData implements AudioData{


    private byte[] data;

    private int length;

    public PcmAudioData(byte[] data,int length) {
        // The array is kept by reference, not copied, so the caller must not refill it once this
        // object is queued.
        this.data = data;
        this.length = length;
    }

    public PcmAudioData(byte[] data) {
        this(data,data.length);
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public int getLength() {
        return length;
    }

    public void setLength(int length){
        this.length = length;
    }

}
