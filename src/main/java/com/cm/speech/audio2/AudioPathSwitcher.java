/*
 * Switches the audio path between microphone and speaker around detection by sending small
 * commands through a local socket writer. Each switch encodes a path code (5 for the speaker, 6
 * for the mic) and an on/off flag as little-endian bytes, joins them in that order and writes them
 * with a 200 ms timeout. onStart turns the mic off before turning the speaker on, and onStop does
 * the reverse, with a one-second pause in between. onRelease turns both off.
 */
package com.cm.speech.audio2;

import com.cm.speech.decoder.LocalSocketWriter;
import com.cm.speech.detect.probe.DetectCallback;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.util.AudioBuffer;

import java.nio.ByteOrder;

/**
 * audio 设备控制
 */
public class AudioPathSwitcher implements DetectCallback {

    private static final String TAG = "b";
    private LocalSocketWriter transport;
    private final int maxUnsignedShort;
    private final int percentScale;
    private final int slotCount;
    private final int decimalBase;
    private final int byteBits;
    private final int[] firstSlots;
    private final int[] secondSlots;
    private final String wordType;
    private final int sampleLimit;
    private final int wordBits;
    private final int minOffset;
    private final int sampleBits;
    private final int frameBits;
    private final int channels;
    private final int startOffset;
    private int counter;

    public AudioPathSwitcher(LocalSocketWriter transport) {
        this.transport = transport;
        maxUnsignedShort = 65535;
        percentScale = 100;
        slotCount = 16;
        decimalBase = 10;
        byteBits = 8;
        firstSlots = new int[16];
        secondSlots = new int[16];
        wordType = "WORD";
        sampleLimit = 32766;
        wordBits = 32;
        minOffset = 0;
        sampleBits = 16;
        frameBits = 16;
        channels = 1;
        startOffset = 0;
        counter = 0;
    }

    @Override
    public void onStart() {
        SpeechLog.info(TAG, "setSpeakerPath ");
        setMicEnabled(false);
        try {
            // Blocks the calling thread for one second between the two switches; an interrupt is
            // only printed and the second switch still happens.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        setSpeakerEnabled(true);
    }

    @Override
    public void onStop() {
        SpeechLog.info(TAG, "setMicPath ");
        setSpeakerEnabled(false);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        setMicEnabled(true);
    }

    @Override
    public void onRelease() {
        setSpeakerEnabled(false);
        setMicEnabled(false);
    }

    /**
     * Exceptions from building or writing the command are logged here, so a failed switch never
     * reaches onStart, onStop or onRelease.
     */
    public void setSpeakerEnabled(boolean enable) {
        try {
            sendSwitchCommand(5,enable);
        } catch (Exception e) {
            SpeechLog.errorThrowable(TAG, e);
        }
    }

    public void setMicEnabled(boolean enable) {
        try {
            sendSwitchCommand(6,enable);
        } catch (Exception e) {
            SpeechLog.errorThrowable(TAG, e);
        }
    }

    /**
     * The command is the path bytes followed by the flag bytes, e.g. turning the speaker on sends
     * toBytes(5) then toBytes(1), both little-endian.
     */
    private void sendSwitchCommand(int path,boolean enable) {
        byte[] mode = AudioBuffer.toBytes(path, ByteOrder.LITTLE_ENDIAN);
        byte[] dataArray = AudioBuffer.toBytes(enable ? 1 : 0, ByteOrder.LITTLE_ENDIAN);
        byte[] values = new byte[mode.length + dataArray.length];
        System.arraycopy(mode, 0, values, 0, mode.length);
        System.arraycopy(dataArray, 0, values, mode.length, dataArray.length);
        SpeechLog.info(TAG, "dataArray length = " + values.length + " dataArray[0] = " + values[0]);
        // Without a transport nothing is sent and only a warning is logged, so the switch is
        // silently skipped.
        if (transport != null) {
            transport.writeWithTimeout(values, 200);
        } else {
            SpeechLog.warn(TAG, "switchDetectMode error:locationEntity==null");
        }
    }
}
