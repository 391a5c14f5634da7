/*
 * Robolectric tests of the speech recognition service through its binder. Before each test the
 * service is bound with BIND_AUTO_CREATE, the main looper is idled so the connection callback
 * stores the binder interface, and a listener is registered that records every event code. The
 * service works on its own threads, so tests poll the event list, the captured log or the
 * process-killed flag with bounded sleeps. Sessions are started from intents whose extras give a
 * licence file, wakeup words and a pid, and end with stop, which the tests expect to kill the
 * process. Other tests cover error message parsing, the diagnose callback run to the end and
 * stopped early, overriding a parsed result's package type, refused audio writes, and a decoder
 * released after its BEGIN packet.
 */
package com.cm.speech.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.cm.speech.DiagnoseListener;
import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.decoder.StreamingQnetDecoder;
import com.cm.speech.http.ResultParser;
import com.example.keyboard.Launcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionServiceTest {

    /**
     * Thread-safe lists, since service threads add to them while the test thread reads them.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final List<String> diagnoses = new CopyOnWriteArrayList<>();
    private final DiagnoseListener diagnoseListener = new DiagnoseListener.DiagnoseListenerStub() {
        @Override
        public void onDiagnose(String result) {
            diagnoses.add(result);
        }

        @Override
        public IBinder asBinder() {
            // Returns itself as the binder, so the object passed to registerCallback is this
            // listener.
            return this;
        }
    };
    private SpeechRecognizerBinder recognizer;

    @Rule
    public final Launcher.Host host = new Launcher.Host();

    @Before
    public void bind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, SpeechRecognitionService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Converts the raw binder into the typed interface the tests call.
                recognizer = SpeechRecognizerBinder.SpeechRecognizerBinderStub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback runs from the main looper; without this idle, recognizer would
        // still be null on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        recognizer.registerListener(new SpeechRecognizerListener.SpeechRecognizerListenerStub() {
            @Override
            public void onEvent(int event, Bundle info) {
                events.add(event);
            }
        });
    }

    private void stopAndAwaitKill() throws Exception {
        // stop is expected to kill the process, so the helper waits up to 100 checks 50 ms apart,
        // about 5 s, then asserts the kill.
        recognizer.stop();
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private boolean logged(String tag, String messageStart) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Tags are matched up to a "|" separator, so "TalkJni" matches any tag that starts
            // with "TalkJni|", and messages are matched by prefix.
            if (item.tag.startsWith(tag + "|") && item.msg.startsWith(messageStart)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sessionOpensUpToTheLicenceCheckAndCloses() throws Exception {
        File license = File.createTempFile("license", ".dat");
        try (FileOutputStream out = new FileOutputStream(license)) {
            // Content that is not a valid licence, so the check fails.
            out.write("not a licence".getBytes());
        }
        Intent start = new Intent();
        start.putExtra("license_file", license.getPath());
        start.putExtra("wakeup_words", "hello");
        start.putExtra("pid", "790");

        recognizer.startFromIntent(start);
        // Waits up to about 5 s for the first event before stopping the session.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        stopAndAwaitKill();

        // The licence check ran and logged a negative result, and wakeup setup, which would follow
        // it, never ran.
        assertTrue(logged("TalkJni", "VerifyLicense rest = -"));
        assertFalse(logged("TalkJni", "WakeUpInitial"));
        // The refusal reaches the client as an error event, not as silence.
        assertEquals(Arrays.asList(10002), events);
    }

    @Test
    public void intentWithoutExtrasIsIgnored() throws Exception {
        // No extras at all, so the service rejects the intent before opening a session.
        recognizer.startFromIntent(new Intent());
        stopAndAwaitKill();

        assertTrue(logged("RecognitionService", "fatal error!!!openASR,intent invalid"));
        // Nothing was created, so the engine's free message is never logged.
        assertFalse(logged("TalkJni", "AsrReq TalkJni free!"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void errorMessageParsesIntoItsBundle() {
        String sid = "123e4567-e89b-12d3-a456-426614174000";
        // The sid is given after "#sid=" in the message and comes back under the "sid" key.
        Bundle bundle = AsrErrorParser.buildErrorBundle(
                AsrErrorParser.formatMessage(2, AsrErrorParser.ErrorMessages.qnetCreateError + " #sid=" + sid));

        // "#021215": the main-id entry holds the sub-category, (21215 / 100) % 100.
        assertEquals(12, bundle.getInt("asr_error_main_id"));
        // 1215 is the last four digits of the same error code.
        assertEquals(1215, bundle.getInt("asr_error_id"));
        assertEquals(sid, bundle.getString("sid"));
    }

    @Test
    public void diagnoseRunsItsChecksAndReports() throws Exception {
        File report = new File("sdcard/Kratos/detect/logcat_reportDiagnose.txt");
        // Deleted first, so the lines read below come from this run only.
        report.delete();

        // Blocks for the checks' own time: the audio state check, then the 30 s background window.
        recognizer.registerCallback(true, diagnoseListener);

        // Exactly one result has arrived by the time registerCallback returns.
        assertEquals(1, diagnoses.size());
        JSONObject result = new JSONObject(diagnoses.get(0));
        // The upload path in the result is absolute, while the report file is read relative to the
        // working directory.
        assertEquals("/sdcard/Kratos/detect/", result.getJSONArray("detectInfo").getJSONObject(0).getString("uploadPath"));
        // Nothing has started the microphone, so the audio state check reports it not enabled (no
        // recorder yet), and the app and recognize checks never run. This host has no logcat, so
        // the log checks report not enabled, the HAL one first; the algorithm check, with no audio
        // path switcher, is not enabled either.
        assertTrue(result.getString("errorInfo").startsWith("create hal log error = "));
        String lines = new String(Files.readAllBytes(report.toPath()));
        // One marker per check in the report file: HAL log, framework log, audio state and
        // algorithm are each marked disabled.
        assertTrue(lines.contains("HAL_DISABLED_"));
        assertTrue(lines.contains("FRAMEWORK_DISABLED_"));
        assertTrue(lines.contains("AUDIO_STATE_DISABLED_"));
        assertTrue(lines.contains("ALGORITHM_DISABLED_"));
    }

    @Test
    public void diagnoseStoppedEarlySendsNothing() throws Exception {
        // A one-slot array lets the Runnable, which may capture only effectively final variables,
        // pass back any throwable from registerCallback.
        final Throwable[] failure = new Throwable[1];
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    recognizer.registerCallback(true, diagnoseListener);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        caller.start();
        // The caller sleeps through the background window once the checks are submitted.
        while (caller.isAlive() && caller.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(20);
        }

        // A second registration with false stops the diagnose run already in progress on the
        // caller thread.
        recognizer.registerCallback(false, diagnoseListener);
        // The stopped run still sleeps out its window; cut it short and let the run finish.
        caller.interrupt();
        // Waits up to 10 s for the interrupted caller to return.
        caller.join(10000);

        assertFalse(caller.isAlive());
        assertNull(failure[0]);
        // A stopped run sends no result to the listener.
        assertTrue(diagnoses.isEmpty());
    }

    @Test
    public void resultReportsThePackageTypeSetOnIt() throws Exception {
        ResultParser.JsonResult result = ResultParser.parse("{\"asr_param\":{\"sid\":\"s1\",\"pkg_type\":\"asr\"}}", null);
        // The setter overrides the "asr" value parsed from the JSON.
        result.setPkgType("semantics");

        assertEquals("semantics", result.getPkgType());
        // toBundle reads the current package type, so the value set afterwards is what the bundle
        // carries.
        assertEquals("semantics", result.toBundle().getString("pkg_type"));
    }

    @Test
    public void audioForAClosedSessionIsRefused() throws Exception {
        Intent start = new Intent();
        // Only a pid is given, so no licence file or wakeup words are set for this session.
        start.putExtra("pid", "790");
        recognizer.startFromIntent(start);
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The sid of the session just started is read from getResult.
        String sid = recognizer.getResult();
        recognizer.setParameter(sid, true);

        // Writing 320 bytes to that session returns -2.
        assertEquals(-2, recognizer.writeAudio(sid, new byte[320], 320));
        stopAndAwaitKill();
    }

    @Test
    public void decoderShutDownAfterBeginReleasesItsEncoder() throws Exception {
        // An empty licence file; the session only needs to get far enough to load the engine.
        File license = File.createTempFile("license", ".dat");
        Intent start = new Intent();
        start.putExtra("license_file", license.getPath());
        start.putExtra("pid", "790");
        recognizer.startFromIntent(start); // loads the engine's library
        // The licence log line shows the native library is loaded, so the decoder below can create
        // its native parts.
        for (int i = 0; i < 100 && !logged("TalkJni", "VerifyLicense rest = -"); i++) {
            Thread.sleep(50);
        }

        // a session shut down after its BEGIN packet and before any END, as a cancelled one
        StreamingQnetDecoder decoder = new StreamingQnetDecoder(new AsrBean(), "s1");
        decoder.start();
        decoder.feedAudio(new byte[0], 0, 0, AudioPhase.BEGIN);
        // Stopped after BEGIN with no END packet sent.
        decoder.stop();

        assertTrue(logged("AsrDecoder", "createOpusDecoder handler:"));
        // The release log line for sid s1 shows stop freed the decoder created at BEGIN.
        assertTrue(logged("AsrDecoder", "realease s1"));
        stopAndAwaitKill();
    }
}
