/*
 * Static helpers with no shared state. They convert PCM bytes to samples and ints to bytes, hash
 * text, gzip payloads and search byte arrays. They also read the package name, the Android ID, the
 * OS release and the maker and model from the platform.
 */
package com.cm.speech.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

/**
 * Byte helpers for audio and request payloads, and the device values sent with a request.
 */
public class AudioBuffer {

    /**
     * 16-bit little-endian PCM to samples; an odd last byte is dropped.
     */
    public static short[] toShortArray(byte[] pcm) {
        // Integer division drops a trailing odd byte, e.g. 5 bytes give 2 samples.
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    public static byte[] toBytes(int value, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putInt(value).array();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest a positive number, and %032x pads it with leading zeros so
            // the hex is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close() writes the gzip trailer into out, so it must come before toByteArray or the
        // result is cut short.
        gzip.close();
        return out.toByteArray();
    }

    /**
     * Position of needle in data at or after from, or -1.
     */
    public static int indexOf(byte[] data, byte[] needle, int from) {
        // Negative from starts at 0, and the last start tried leaves room for the whole needle:
        // data of length 5 and a needle of 2 try i = 0 to 3. An empty needle matches at the first
        // index tried.
        for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
            int j = 0;
            while (j < needle.length && data[i + j] == needle[j]) {
                j++;
            }
            if (j == needle.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The 8-byte DES key of the wake-up upload payload.
     */
    public static byte[] buildKey() {
        return "DDASRLIB".getBytes(StandardCharsets.US_ASCII);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        // Reads the per-device Android ID from the secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo(Context context) {
        // Built only from Build fields; context is not used.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
