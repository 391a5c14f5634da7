/*
 * Pooled audio buffer. length counts the valid bytes at the front of data, and seqNum orders the
 * chunks, with a negative number marking the last one.
 */
package com.cm.speech.qnet.bean;

/**
 * The audio chunk.
 */
public class AudioChunk extends CacheBean{
	private int seqNum;
	private byte[] data;
	private int length;

    public AudioChunk(int seqNum, byte[] data, int length){
        this.seqNum = seqNum;
        this.data = data;
        this.length = length;
    }

	public int getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
