package panda.keyboard.emoji.commercial.earncoin.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a request payload for the earn server: Base64 of its UTF-8 bytes.
 */
public class DataEncoder {

    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
