/*
 * Drives UploadService through Robolectric against a local UploadServer, then checks what reached
 * the server and what was printed to standard error. Each test builds an intent whose wakeup URL
 * points at the server and starts the service once. It then waits until its condition holds and no
 * thread is still running inside AsrUploadTask. Standard error goes into a per-test buffer and is
 * restored afterwards, so assertions can read the errors the service logged.
 */
package com.cm.speech.asr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cm.speech.asr.bean.IntentParser;
import com.cm.speech.http.AsrUploadTask;
import com.example.keyboard.server.StubServer;
import com.example.keyboard.server.UploadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    /**
     * Keeps uploaded audio keyed by the serial sent with it; audio(serial) reads it back.
     */
    private final UploadServer uploads = new UploadServer();
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();
    /**
     * The real stream, kept so tearDown can put it back; otherwise later tests would keep writing
     * into this test's buffer.
     */
    private final PrintStream stderr = System.err;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and address() then gives the host and port used
        // in the URL.
        server = StubServer.start(0).host("127.0.0.1", uploads);
        // Auto-flush is on so that each printed line is already in the buffer when assertions read
        // it.
        System.setErr(new PrintStream(errors, true));
    }

    @After
    public void tearDown() {
        System.setErr(stderr);
        server.stop();
    }

    private void upload(String path, byte[] audio, String serial) {
        // The path picks the server route, e.g. "/asr" for a stored upload and "/missing" for a
        // 404.
        Intent start = new Intent().putExtra("wakeup_url", "http://" + server.address() + path);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadService.class)
                .putExtra("asrBean", IntentParser.fromIntent(start))
                .putExtra("memory", audio)
                .putExtra("extsn", serial);
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the condition, then until no thread runs an upload task any more. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about 10 seconds, and stops early only once
        // the condition holds and no upload task is on any stack.
        for (int i = 0; i < 200 && (!condition.getAsBoolean() || uploading()); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
        assertFalse(uploading());
    }

    private static boolean uploading() {
        // A frame whose class name starts with AsrUploadTask's name, which also matches its nested
        // and anonymous classes, means an upload is still in progress.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AsrUploadTask.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void wakeupAudioIsStoredAtTheServerAndItsAnswerParsed() throws Exception {
        byte[] audio = new byte[3200];
        for (int i = 0; i < audio.length; i++) {
            // A repeating byte pattern, so a truncated or reordered upload fails Arrays.equals.
            audio[i] = (byte) (i * 7);
        }
        upload("/asr", audio, "sn-19");
        await(() -> Arrays.equals(audio, uploads.audio("sn-19")));

        // The captured text is the failure message, so a failing run shows what was logged.
        assertFalse(errors.toString(), errors.toString().contains("Exception"));
    }

    @Test
    public void serverErrorStatusEndsInTheProtocolError() throws Exception {
        upload("/missing", new byte[320], "sn-404");
        await(() -> errors.toString().contains("status code: 404"));

        assertTrue(errors.toString().contains("1211, server network protocol error."));
    }
}
