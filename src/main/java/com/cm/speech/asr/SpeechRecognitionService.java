/*
 * Runs speech recognition in its own service process and turns recognizer output into numbered
 * client events. openSession parses the intent into an AsrBean, loads the native library, builds
 * an AsrRequest2 and initializes the engine. Meanwhile an EventReader on a single read thread
 * takes KeyValueHolder messages from the shared eventQueue and maps each key to an event code on
 * the session callback. Errors become error bundles through AsrErrorParser. Closing a session,
 * destroying the service and a normal result all end in killProcess, which stops the executors and
 * exits the process.
 */
package com.cm.speech.asr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cm.speech.DiagnoseListener;
import com.cm.speech.audio.AudioDataManager;
import com.cm.speech.audio2.AudioPathSwitcher;
import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.asr.bean.IntentParser;
import com.cm.speech.decoder.QnetSettings;
import com.cm.speech.detect.AsrDoctor;
import com.cm.speech.detect.DiagnoseHost;
import com.cm.speech.detect.DiagnoseMarker;
import com.cm.speech.engine.AudioDataListener;
import com.cm.speech.engine.RemoteAudioSender;
import com.cm.speech.engine.ResultCallback;
import com.cm.speech.engine.SignalListener;
import com.cm.speech.engine.SpeechEngineInit;
import com.cm.speech.http.StreamingQnet;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.persona.PersonaFactory;
import com.cm.speech.prefs.ProcessUtil;
import com.cm.speech.util.Listener;
import com.cm.speech.util.SoLoader;
import com.cm.speech.util.SystemUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class SpeechRecognitionService extends BaseRecognitionService implements DiagnoseHost,
        DiagnoseMarker, ResultCallback, SignalListener, AudioDataListener {
    /**
     * One EventReader thread drains this unbounded queue, so the client sees queued events in the
     * order they were put, whether they come from loading, init, volume callbacks or AsrRequest2.
     */
    private final LinkedBlockingQueue<KeyValueHolder> eventQueue = new LinkedBlockingQueue<>();
    private AsrDoctor speechDetector;
    private Listener sessionHandler;

    private EventReader eventReader;

    /**
     * Each executor is single-threaded, so its tasks run one at a time; the numbered thread name
     * identifies it in logs and thread dumps.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        final AtomicInteger threadIndex = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "asr-msg-write" + threadIndex.getAndIncrement());
        }
    });

    private final ExecutorService coreExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        final AtomicInteger threadIndex = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "asr-core" + threadIndex.getAndIncrement());
        }
    });

    private final ExecutorService readExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        final AtomicInteger threadIndex = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "asr-msg-read" + threadIndex.getAndIncrement());
        }
    });

    // 本地音频管理
    private AudioDataManager controller;

    private RemoteAudioSender audioSink;

    private AsrBean userArgs;

    // 记录so文件是否加载完成，避免重复加载
    private static volatile boolean libLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // A failure here is only printed. AsrPreferences builds itself from the context set here,
        // so this must run before preferences are first used.
        try {
            ProcessUtil.setAppContext(this);
            ProcessUtil.initProcessName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FinalTimeOut.init();

        // 本地音频管理
        controller = AudioDataManager.getInstance();
        // The audio manager reports back through onResult, which either kills the process or sends
        // an error event.
        controller.setResultCallback(this);

        attachController(controller);

        PersonaFactory.selectPersona(null);
        SpeechLog.info("RecognitionService", String.format("onCreate"));
    }

    public void setSessionHandler(Listener sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SpeechLog.info("RecognitionService", "onStartCommand,flags=" + flags);
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    protected void openSession(Intent intent, BaseRecognitionService.Callback asrPlugin) {
        // Without extras nothing starts, not even the EventReader, so the client receives no event
        // at all.
        if (intent == null || intent.getExtras() == null) {
            SpeechLog.error("RecognitionService", "fatal error!!!openASR,intent invalid");
            return;
        }
        Log.i("RecognitionService", "openASR,intent args=" + intent.getExtras().toString());

        // 用户消息接收端，独立线程
        eventReader = new EventReader(asrPlugin);
        // The reader starts before parsing so that anything queued below, including a library load
        // failure, gets delivered.
        readExecutor.submit(eventReader);

        userArgs = IntentParser.fromIntent(intent);
        if(userArgs != null){
            SpeechLog.info("RecognitionService", "userArgsString=" + userArgs.toString());

            // 加载动态库
            SoLoader.setSoPath(userArgs.getSoUpdatePath());
            // A load failure does not throw here; it queues asr.init.fail, and the init steps
            // below still run.
            loadNativeLib();

            // The request gets the same eventQueue, so its events pass through the same reader and
            // keep the same ordering.
            asrRequest = new AsrRequest2(this, userArgs, eventQueue, this);

            // 初始化，启动任务，放入准备就绪的消息
            try {
                // 初始化引擎
                SpeechEngineInit.initialize(this, userArgs, asrRequest);

                QnetSettings.initModule(userArgs, this);

                // "asr.ready" is queued only if both init steps return normally. Otherwise the
                // exception is queued as "asr.init.fail", which the client gets as an error event.
                eventQueue.put(new KeyValueHolder("asr.ready", null));
            } catch (Exception e) {
                e.printStackTrace();
                asrRequest.onAsrEvent(new KeyValueHolder("asr.init.fail", e));
            }
        }else{
            SpeechLog.error("RecognitionService", "fatal error!!!,userArgsString is null");
        }
    }

    /**
     * 关闭识别时结束进程
     */
    @Override
    protected void closeSession(BaseRecognitionService.Callback plugin) {
        SpeechLog.info("RecognitionService", "closeASR");
        // This call exits the current process, so any later session needs a new process.
        killProcess("closeASR is called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        killProcess("SpeechRecognitionService onDestroy");
    }

    private void killProcess(String caused) {
        // sessionHandler is told first, before the executors stop and the process exits.
        if (sessionHandler != null) {
            sessionHandler.onEvent();
        }

        try {
            // shutdownNow interrupts each executor's running task and drops queued ones; a failure
            // is only logged, so the exit below still happens.
            mainExecutor.shutdownNow();
            writeExecutor.shutdownNow();
            readExecutor.shutdownNow();
            coreExecutor.shutdownNow();
        } catch (Exception e) {
            SpeechLog.warnThrowable("RecognitionService", e);
        }

        SpeechLog.info("RecognitionService", "kill asr process,caused by " + caused);

        // 退出进程
        SystemUtil.killProcess();
    }

    private void loadNativeLib() {
        // Repeated calls in one process return early with only a warning.
        if (libLoaded) {
            SpeechLog.warn("RecognitionService", "already load lib");
            return;
        }

        try {
            SoLoader.loadLibrary("cmTalkAndroid");
            libLoaded = true;
        } catch (Throwable e) {
            // 无法加载语音识别so 库
            try {
                // A missing or broken library surfaces as an Error such as UnsatisfiedLinkError,
                // which is why Throwable is caught; the failure is queued and not thrown, and
                // EventReader turns it into error events through handleError.
                eventQueue.put(new KeyValueHolder("asr.init.fail", new Exception(AsrErrorParser
                        .formatMessage(AsrErrorParser.ErrorMessages.loadSoError))));
            } catch (InterruptedException ex) {
                SpeechLog.warnThrowable("RecognitionService", ex);
            }
        }
    }

    @Override
    public void setDetectEnabled(boolean detectEnabled, DiagnoseListener listener) {
        // Enabling reuses an existing doctor and only swaps its listener. Disabling stops the
        // doctor and drops it, so the next enable creates a fresh one.
        if (detectEnabled) {
            if (speechDetector == null) {
                speechDetector = new AsrDoctor(this, this);
            }
            speechDetector.setListener(listener);
            speechDetector.start();
        } else {
            if (speechDetector != null) {
                speechDetector.stop();
                speechDetector = null;
            }
        }
    }

    @Override
    public void startWakeup() {
        // Created lazily with this service as both host and marker, the same as in
        // setDetectEnabled.
        if (speechDetector == null) {
            speechDetector = new AsrDoctor(this, this);
        }
        speechDetector.startWakeup();
    }

    @Override
    public void onSegment(byte[] buffer, String path) {
        // Each segment only flushes the doctor; the buffer and path are not used here.
        if (speechDetector != null) {
            speechDetector.flush();
        }
    }

    @Override
    public void onVolumeChanged(double volume) {
        try {
            Bundle bundle = new Bundle();
            bundle.putDouble("volume", volume);
            // The offer's return value is not checked; on this unbounded queue the offer succeeds
            // without waiting.
            eventQueue.offer(new KeyValueHolder("asr.volume", bundle), 100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpeechLog.warnThrowable("RecognitionService", e);
        }
    }

    @Override
    public void onAudioData(byte[] args) {
        if (audioSink != null) {
            audioSink.send(args);
        }
    }

    @Override
    public void onResult(String causeString, boolean isSuddenDeath) {
        // A sudden death sends event 10017 directly and skips the queue; a normal end kills the
        // process with the given cause.
        if (isSuddenDeath) {
            // 不是正常结束，发送其他错误信息
            eventReader.writeEvent(10017, null);
        } else {
            killProcess(causeString);
        }
    }

    @Override
    public long getRecordTime() {
        // Reports 0 when no recorder is set.
        return recorder != null ? recorder.getRecordTime() : 0L;
    }

    @Override
    public Context getAppContext() {
        return this.getApplicationContext();
    }

    @Override
    public void setSilenceEnabled(boolean silenceEnabled) {
        recorder.setSilenceEnabled(silenceEnabled);
    }

    @Override
    public void setLongEndTime(int endTime) {
        SpeechLog.info("RecognitionService", "setLongEndTime:" + endTime);
        SpeechEngineInit.TalkSetLongSilence(endTime);
    }

    @Override
    public int offerData(String handler, byte[] buffer, int len) {
        // Until openSession has built asrRequest, feeding returns -1, createSession returns an
        // empty string and endSession only logs.
        if (asrRequest != null) {
            return asrRequest.feedAudio(handler, buffer, len);
        } else {
            SpeechLog.error("RecognitionService", "offerData ,but asr not init!");
            return -1;
        }
    }

    @Override
    public String createSession() {
        if (asrRequest != null) {
            return asrRequest.createHandler();
        } else {
            SpeechLog.error("RecognitionService", "createSession, but asr not init!");
            return "";
        }
    }

    @Override
    public void endSession(String session, boolean whole) {
        if (asrRequest != null) {
            asrRequest.closeHandler(session, whole);
        } else {
            SpeechLog.error("RecognitionService", "closeSession, but asr not init!");
        }
    }

    @Override
    public AudioPathSwitcher getAudioPathSwitcher() {
        return null;
    }

    /**
     * SpeechRecognitionService 消息输出。
     */
    class EventReader implements Runnable {

        /**
         * The plugin passed to openSession; each openSession creates a new reader holding its own
         * callback.
         */
        private BaseRecognitionService.Callback callback;

        EventReader(BaseRecognitionService.Callback callback) {
            this.callback = callback;
        }

        /**
         * Exceptions thrown by the client callback are logged and swallowed, so one failed
         * delivery does not end the read loop.
         */
        private void writeEvent(int what, Bundle bundle) {
            if (callback != null) {
                try {
                    callback.onEvent(what, bundle);
                } catch (Exception e) {
                    SpeechLog.errorThrowable("RecognitionService", e);
                }
            } else {
                SpeechLog.error("RecognitionService", "writeEvent,ReadAsrMsgTask Callback=null!!!");
            }
        }

        @Override
        public void run() {
            SpeechLog.info("RecognitionService", "-----------> ReqTask run start");
            // Loops until the read thread is interrupted. A Throwable from one message goes to
            // handleError, and the loop moves on to the next message.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    KeyValueHolder msg = null;
                    try {
                        // take blocks until a message arrives.
                        msg = eventQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(msg != null) {
                        dispatchEvent(msg);
                    }
                } catch (Throwable e) {
                    handleError(e);
                }
            }

            SpeechLog.info("RecognitionService", "<------------ ReqTask run end");
        }

        /**
         * app事件回调，每个事件回调一个message
         * @param msg
         */
        private void dispatchEvent(KeyValueHolder msg) {
            // Keys not listed here are dropped after the log line. Where the value is optional, a
            // non-Bundle value is sent as a null bundle; for asr.result.partial a non-Bundle value
            // sends nothing.
            String k = msg.getKey();
            Object v = msg.getValue();

            SpeechLog.info("RecognitionService", " asr event=" + k);

            if ("asr.ready".equals(k)) {
                writeEvent(10009, null);
            } else if ("asr.speech.begin".equals(k)) {
                if (v != null && v instanceof Bundle) {
                    writeEvent(10010, (Bundle) v);
                } else {
                    writeEvent(10010, null);
                }
            } else if ("asr.audio".equals(k)) {
                // asr.audio carries a byte array, which is wrapped under the key audio for event
                // 10013.
                byte[] buffer = (byte[]) v;
                Bundle bundle = new Bundle();
                bundle.putByteArray("audio", buffer);
                writeEvent(10013, bundle);
            } else if ("asr.volume".equals(k)) {
                writeEvent(10012, (Bundle) v);
            } else if ("asr.speech.end".equals(k)) {
                if (v != null && v instanceof Bundle) {
                    writeEvent(10011, (Bundle) v);
                } else {
                    writeEvent(10011, null);
                }
            } else if ("asr.result.partial".equals(k)) {
                if (v != null && v instanceof Bundle) {
                    writeEvent(10015, (Bundle) v);
                }
            } else if ("asr.finish".equals(k)) {
                // asr.finish without a Bundle counts as an error, and handleError turns the value
                // into error events.
                if (v != null && v instanceof Bundle) {
                    writeEvent(10014, (Bundle) v);
                } else {
                    handleError(v);
                }
            } else if ("network.disconnect".equals(k)) {
                writeEvent(10019, null);
            } else if ("wakeup.result.first.level".equals(k)) {
                writeEvent(10024, null);
            } else if ("wakeup.result".equals(k)) {
                if (v != null && v instanceof Bundle) {
                    writeEvent(10005, (Bundle) v);
                } else {
                    writeEvent(10005, null);
                }
            } else if ("speech.timeout".equals(k)) {
                writeEvent(10020, null);
            } else if ("silence.end".equals(k)) {
                writeEvent(10018, (Bundle) v);
            } else if ("wakeup.oneshort".equals(k)) {
                writeEvent(10006, null);
            } else if ("wakeup.oneshort.not".equals(k)) {
                writeEvent(10007, null);
            } else if ("result.final.timeout".equals(k)) {
                Bundle bundle = new Bundle();
                // Final timeouts and asr.error bundles get the current protocol from StreamingQnet
                // added under qnet_protocol.
                bundle.putString("qnet_protocol", StreamingQnet.QNetGetProtocol());
                writeEvent(10022, bundle);
            } else if ("result.long.other".equals(k)) {
                writeEvent(10023, (Bundle) v);
            } else if ("asr.error".equals(k)) {
                Bundle bundle = (Bundle) v;
                bundle.putString("qnet_protocol", StreamingQnet.QNetGetProtocol());
                writeEvent(10002, bundle);
            } else if ("asr.fatal".equals(k)) {
                writeEvent(10017, null);
            } else if ("wakeup.side_model".equals(k)) {
                writeEvent(10025, (Bundle) v);
            } else if ("audio.error".equals(k)) {
                // audio.error and asr.init.fail can carry a Throwable or any other object; both go
                // through handleError.
                handleError(v);
            } else if ("asr.init.fail".equals(k)) {
                handleError(v);
            } else if ("recognize.timeout".equals(k)) {
                writeEvent(10028, (Bundle) v);
            }
        }

        /**
         * Logs the error and then sends 10016 with errorCode, but only when parseMainCategory
         * recognises the message, meaning it returns something other than -1. It then always sends
         * 10002 with a bundle built from the same message. For example, a message that parses to
         * category 3 gives 10016 with errorCode 3, followed by 10002.
         */
        private void handleError(Object targetObj) {
            Throwable throwable = toThrowable(targetObj);
            SpeechLog.warnThrowable("RecognitionService", throwable);
            try {
                String msg = throwable.getMessage();
                int errorCode = AsrErrorParser.parseMainCategory(msg);
                if (errorCode != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("errorCode", errorCode);
                    writeEvent(10016, bundle);
                }
                writeEvent(10002, AsrErrorParser.buildErrorBundle(msg));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private Throwable toThrowable(Object v) {
            // A non-Throwable value, null included, is wrapped in an Exception whose message is
            // unexpectedError with the value's string appended.
            if (v instanceof Throwable) {
                return (Throwable) v;
            } else {
                return new Exception(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.unexpectedError + v));
            }
        }
    }
}
