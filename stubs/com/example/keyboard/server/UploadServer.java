// Stand-in for the wake-up audio upload server (the speech service's wake-up URL, path /asr).
// It decrypts a posted body with the app's own CryptoUtil and AudioBuffer.buildKey, checks its
// boundary parts (the gzipped JSON params, the audio, the closing delimiter), keeps each
// session's audio by its sid, and answers, encrypted the same way, a status result for the sid
// and idx it received with the count of audio bytes it keeps for them.
package com.example.keyboard.server;

import com.cm.speech.util.AudioBuffer;
import com.cm.speech.util.CryptoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class UploadServer implements HttpHandler {

    private final Map<String, ByteArrayOutputStream> audio = new ConcurrentHashMap<>();

    /** The audio kept for a sid, or null. */
    public byte[] audio(String sid) {
        ByteArrayOutputStream kept = audio.get(sid);
        return kept == null ? null : kept.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/asr")) {
            StubServer.reply(exchange, 404, "text/plain", "no endpoint " + exchange.getRequestURI().getPath());
            return;
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        byte[] body;
        try {
            body = crypt(false, StubServer.body(exchange));
        } catch (Exception e) {
            StubServer.reply(exchange, 400, "text/plain", "cannot decrypt: " + e);
            return;
        }
        byte[][] parts = at < 0 ? null : parts(body, type.substring(at + "boundary=".length()));
        if (parts == null || parts[0].length < 2 || parts[0][0] != 'u' || parts[0][1] != '{') {
            StubServer.reply(exchange, 400, "text/plain", "not the params and audio parts");
            return;
        }
        parts[0][0] = (byte) 0x1f;
        parts[0][1] = (byte) 0x8b;
        JsonObject params;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(parts[0]))) {
            params = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String sid = params.get("sid").getAsString();
        ByteArrayOutputStream kept = audio.computeIfAbsent(sid, s -> new ByteArrayOutputStream());
        int size;
        synchronized (kept) {
            kept.write(parts[1]);
            size = kept.size();
        }
        JsonObject result = new JsonObject();
        result.addProperty("err_no", 0);
        result.addProperty("status", 0);
        result.addProperty("sid", sid);
        result.addProperty("idx", params.get("idx").getAsInt());
        result.addProperty("audio_len", size);
        JsonObject answer = new JsonObject();
        answer.add("asr_param", result);
        try {
            StubServer.reply(exchange, 200, "application/octet-stream",
                    crypt(true, answer.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static byte[] crypt(boolean encrypt, byte[] data) throws Exception {
        return encrypt
                ? CryptoUtil.encrypt("DES", "DES/ECB/PKCS5Padding", AudioBuffer.buildKey(), null, data)
                : CryptoUtil.decrypt("DES", "DES/ECB/PKCS5Padding", AudioBuffer.buildKey(), null, data);
    }

    /** "\r\n--B\r\n" params "\r\n--B\r\n" audio "\r\n--B--\r\n" as {params, audio}, or null. */
    private static byte[][] parts(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII);
        byte[] close = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII);
        int end = body.length - close.length;
        if (end < delimiter.length || AudioBuffer.indexOf(body, delimiter, 0) != 0
                || AudioBuffer.indexOf(body, close, end) != end) {
            return null;
        }
        int second = AudioBuffer.indexOf(body, delimiter, delimiter.length);
        if (second < 0 || second + delimiter.length > end) {
            return null;
        }
        return new byte[][]{Arrays.copyOfRange(body, delimiter.length, second),
                Arrays.copyOfRange(body, second + delimiter.length, end)};
    }
}
