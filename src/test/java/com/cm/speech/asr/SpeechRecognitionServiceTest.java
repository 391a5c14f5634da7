package com.cm.speech.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionServiceTest {

    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private SpeechRecognizerBinder recognizer;

    @Before
    public void bind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SpeechRecognitionService.class);
        IBinder service = Robolectric.buildService(SpeechRecognitionService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, SpeechRecognitionService.class), service);
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                recognizer = SpeechRecognizerBinder.SpeechRecognizerBinderStub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        recognizer.registerListener(new SpeechRecognizerListener.SpeechRecognizerListenerStub() {
            @Override
            public void onEvent(int event, Bundle info) {
                events.add(event);
            }
        });
    }

    private void stopAndAwaitKill() throws Exception {
        recognizer.stop();
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private boolean logged(String tag, String messageStart) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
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
            out.write("not a licence".getBytes());
        }
        Intent start = new Intent();
        start.putExtra("license_file", license.getPath());
        start.putExtra("wakeup_words", "hello");
        start.putExtra("pid", "790");

        recognizer.startFromIntent(start);
        stopAndAwaitKill();

        assertTrue(logged("TalkJni", "VerifyLicense rest = -"));
        assertFalse(logged("TalkJni", "WakeUpInitial"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void intentWithoutExtrasIsIgnored() throws Exception {
        recognizer.startFromIntent(new Intent());
        stopAndAwaitKill();

        assertTrue(logged("RecognitionService", "fatal error!!!openASR,intent invalid"));
        assertFalse(logged("TalkJni", "AsrReq TalkJni free!"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void errorMessageParsesIntoItsBundle() {
        String sid = "123e4567-e89b-12d3-a456-426614174000";
        Bundle bundle = AsrErrorParser.buildErrorBundle(
                AsrErrorParser.formatMessage(2, AsrErrorParser.ErrorMessages.qnetCreateError + " #sid=" + sid));

        assertEquals(2, bundle.getInt("asr_error_main_id"));
        assertEquals(1215, bundle.getInt("asr_error_id"));
        assertEquals(sid, bundle.getString("sid"));
    }
}
