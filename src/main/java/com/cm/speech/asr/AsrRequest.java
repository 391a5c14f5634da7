/*
 * Runs one speech-recognition session on a worker thread: it initializes the native engine, pulls
 * packets from the shared AudioDataManager, decodes them and dispatches on the engine's return
 * code. A wakeup starts a session, a VAD begin opens a DecoderTask for the utterance, engine
 * feedback bytes are forwarded to that task, and a VAD end closes it. Every outcome is reported as
 * a KeyValueHolder put on the caller's event queue. VAD enable state and the task list are also
 * changed from other threads through enableVad and onStatus, so they are volatile or guarded by a
 * lock on the AsrRequest class.
 */
package com.cm.speech.asr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.cm.speech.ASRContext;
import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.audio.AudioData;
import com.cm.speech.audio.AudioDataManager;
import com.cm.speech.audio.PcmAudioData;
import com.cm.speech.decoder.DecoderTask;
import com.cm.speech.decoder.DecoderTaskConfig;
import com.cm.speech.decoder.QnetSettings;
import com.cm.speech.engine.AudioDataListener;
import com.cm.speech.engine.ResultCallback;
import com.cm.speech.engine.SignalListener;
import com.cm.speech.engine.SpeechEngineInit;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.util.AudioBuffer;
import com.cm.speech.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements Runnable so the caller hands it to a thread; one run performs setup, the loop and
 * teardown, then reports exit through the error listener.
 */
public final class AsrRequest implements DecoderTask.DecoderTaskListener, SpeechEngineInit.InitCallback, Runnable {
    private static final String TAG = "AsrReq";
    /**
     * Return codes of SpeechEngineInit.TalkDecode that the loop dispatches on; any code of 10 or
     * more also causes engine feedback to be forwarded.
     */
    private static final int RET_WAKEUP_SUCCESS = 1;
    private static final int RET_VAD_BEGIN = 10;
    private static final int RET_VAD_LONG_END = 8;
    private static final int RET_VAD_END = 11;
    /**
     * With more than this many tracked tasks, each VAD begin in CONTINUOUS mode drops the oldest
     * one.
     */
    private static final int CONNECTION_THRESHOLD = 20;
    /**
     * Milliseconds after its start time after which a task is cancelled during pruning.
     */
    private static final int DECODER_TASK_TIMEOUT = 20000;
    /**
     * recognizeTimeout must exceed this many ms for the recognize-wait timeout to be checked at
     * all.
     */
    private static final int RECOGNIZE_TIME_OUT = 4000;

    private Context context;
    private AudioDataManager audioSource;

    /**
     * Per-channel scratch buffers, each half a packet long, reused while the packet length stays
     * the same.
     */
    private byte[] lowBytes;
    private byte[] highBytes;
    /**
     * Set by computeBufferSize; audioBytes / frameSize is what the VAD logs report as time, and
     * the speech timeout and loop buffers are multiples of it.
     */
    private int frameSize;

    private LinkedBlockingQueue<KeyValueHolder> eventQueue;

    private boolean listenVolumeEnabled;
    /**
     * Volatile because enableVad and onStatus change these from other threads while the loop reads
     * them.
     */
    private volatile boolean vadDisabled;
    private volatile boolean vadActive;

    private AsrBean config;
    private double volumeValue;

    private WakeupHandler wakeupHandler;

    private DecoderTask decoderTask;
    private List<DecoderTask> decoderTasks;

    /**
     * Reset to DEFAULT for each packet and raised to BEGIN or END by the VAD handlers before
     * feedDecoders forwards it.
     */
    private AudioPhase audioState;
    private SignalListener volumeListener;
    private ResultCallback errorListener;
    private AudioDataListener audioListener;

    /**
     * Counts tasks created since the last wakeup; each new session id maps to the next value in
     * sendOrder.
     */
    private int sendCounter;

    private String sessionId;
    /**
     * Total audio bytes since start; only ever added to.
     */
    private int audioBytes;
    /**
     * Bytes of audio allowed after wakeup or enableVad without a VAD begin before speech.timeout
     * is posted.
     */
    private volatile int overTimeThreshold;
    /**
     * Bytes since the last wakeup, enableVad or speech timeout, compared against
     * overTimeThreshold.
     */
    private long audioBytesSinceVad;
    /**
     * True while waiting for the first VAD begin after wakeup or enableVad.
     */
    private boolean speechPending;

    /**
     * 1-based index of the utterance within the current wakeup session.
     */
    private int utteranceIndex;
    /**
     * Time of the last VAD end, or -1 right after resetSession so the first utterance reports zero
     * elapsed time.
     */
    private long vadEndTime;
    /**
     * Session id shared by all utterances of one wakeup; regenerated by resetSession.
     */
    private String wakeupExtSn;

    /**
     * Both are handed to each DecoderTaskConfig: sendOrder maps session id to creation order, and
     * receiveOrder is seeded with -1 at loop start and on each wakeup.
     */
    private ConcurrentHashMap<String, Integer> sendOrder;
    private LinkedList<Integer> receiveOrder;

    private volatile int silenceCount;
    private long loopTime;
    private long lastLogTime;
    private volatile int recognizeTimeout;
    private long lastActivityTime;//空闲结束的时间

    /**
     * Only stores collaborators; engine and audio setup happen on the worker thread inside run.
     */
    public AsrRequest(Context context, AsrBean config, LinkedBlockingQueue<KeyValueHolder> eventQueue, SignalListener volumeListener, AudioDataListener audioListener) {
        this.context = context;
        this.config = config;
        this.eventQueue = eventQueue;
        this.volumeListener = volumeListener;
        this.audioListener = audioListener;
        this.errorListener = config.getErrorListener();
        decoderTasks = new ArrayList<>();
        sendCounter = 0;
        receiveOrder = new LinkedList<>();
        sendOrder = new ConcurrentHashMap<>();
    }

    @Override
    public final void run() {
        try {
            // Posted before any initialization, so listeners see it even when loading fails.
            onAsrEvent(new KeyValueHolder("enter", null));
            recognizeLoop();
            // Native release runs only when the loop returns normally; on a throw it is skipped
            // and only onExit runs.
            SpeechEngineInit.release();
        } catch (UnsatisfiedLinkError e) {
            // A missing native library is reported as asr.init.fail, then the thread waits 4000 ms
            // before exiting.
            handleLoadError(e);
        } catch (Throwable e) {
            try {
                SpeechLog.errorThrowable(TAG, e);
            } catch (Exception logError) {
                logError.printStackTrace();
            }
        } finally {
            // Runs on every exit path, including a normal return, so the error listener always
            // hears that the request ended.
            onExit();
        }
    }

    private void recognizeLoop() {
        try {
            initEngine();
            loadListenVolumeFlag();
            // e.g. 16 kHz mono gives 32000, so the default speech timeout is 192000 bytes and each
            // loop buffer is 192000 bytes.
            frameSize = computeBufferSize();
            setOverTimeThreshold(frameSize * 6);
            onAsrEvent(new KeyValueHolder("asr.ready", null));
            // Same -1 seed that onWakeUp restores.
            receiveOrder.add(-1);

            // result receives engine feedback in feedDecoders; audioData is only passed to the
            // false-alarm check.
            int byteCount = frameSize * 2 * 3;
            byte[] audioData = new byte[byteCount];
            byte[] result = new byte[byteCount];
            SpeechLog.info(TAG, "---------> begin loop recognize");

            while (true) {
                loopTime = System.currentTimeMillis();
                AudioData data;
                try {
                    data = audioSource.pollAudioData();
                } catch (InterruptedException e) {
                    SpeechLog.warnThrowable(TAG, e);
                    // Interrupt ends the loop; the finally block still stops recording and cancels
                    // tasks.
                    return;
                }
                // A missing or empty packet posts audio.error and keeps looping instead of
                // stopping.
                if (data == null || data.getLength() <= 0) {
                    sendAudioTimeout();
                    continue;
                }
                byte[] audioPacket = data.getData();
                // Only the first getLength() bytes were read; a partial chunk's tail is not audio.
                if (data.getLength() < audioPacket.length) {
                    audioPacket = Arrays.copyOf(audioPacket, data.getLength());
                }
                int len = audioPacket.length;
                audioState = AudioPhase.DEFAULT;
                audioBytes += len;
                audioBytesSinceVad += len;
                if (audioListener != null) {
                    audioListener.onAudioData(audioPacket);
                }

                int ret = decodeAudio(audioPacket);

                // Recycled only after the listener and engine have used the packet, since
                // audioPacket can be the same array as data.getData().
                if (data instanceof PcmAudioData) {
                    PcmAudioData pcmData = (PcmAudioData) data;
                    pcmData.recycle();
                }

                switch (ret) {
                    // Long end is acted on only for the HAS_INTENT engine; other engines ignore
                    // this code.
                    case RET_VAD_LONG_END:
                        if (ASRContext.engineType == ASRContext.EngineType.HAS_INTENT) {
                            onVadLongEnd(decoderTask);
                        }
                        break;
                    case RET_VAD_END:
                        SpeechLog.error(TAG, "vad end");
                        onVadEnd();
                        break;
                    case RET_VAD_BEGIN:
                        // A repeated begin while speech is already active opens no second task.
                        if (!vadActive) {
                            onVadBegin();
                        }
                        break;
                    case RET_WAKEUP_SUCCESS:
                        onWakeUp();
                        break;
                    default:
                        if (SpeechEngineInit.TalkUpLoadFalseAlarmData(audioData, audioData.length)) {
                            wakeupHandler.uploadFalseAlarm(audioData);
                            onAsrEvent(new KeyValueHolder("wakeup.result.first.level", null));
                        }
                        break;
                }
                // Only VAD begin, VAD end and other codes of 10 or more drain engine feedback;
                // wakeup (1) and long end (8) do not, and volume is reported on the same packets.
                if (ret >= 10) {
                    feedDecoders(result, audioState, ret);
                    if (listenVolumeEnabled) {
                        notifyVolume();
                    }
                }
                // Checked on every packet, after any VAD begin in this packet has already cleared
                // speechPending.
                checkSpeechTimeout();
                logLoopStatus(ret);
                // With recognizeTimeout of 4000 or less this never fires; onRecognizeTimeout
                // resets the wait time through onStatus, so it fires once per wait.
                if (isLongTimeout() && isRecognizeTimedOut()) {
                    onRecognizeTimeout();
                }
            }
        } catch (Exception e) {
            SpeechLog.errorThrowable(TAG, e);
        } finally {
            // Stops recording and cancels every decoder task whether the loop ended by interrupt
            // or by exception.
            finishRecognize();
            SpeechLog.info(TAG, "<--------------- end loop recognize");
        }
    }

    private void initEngine() throws Exception {
        // Passes this as InitCallback, so onInitError can abort setup with a RuntimeException that
        // the loop's catch logs.
        SpeechEngineInit.initialize(context, config, this);
        initHandler();
        initAudioSource();
        QnetSettings.initModule(config, context);
        initRecognizeTimeout();
    }

    private void initHandler() {
        wakeupHandler = new WakeupHandler(context, config, this);
    }

    private void initRecognizeTimeout() {
        this.recognizeTimeout = config.getRecognizeTimeOut();
        SpeechLog.info(TAG, "initRecognizeTimeout:" + recognizeTimeout);
    }

    /**
     * Callable from other threads; the field is volatile so the loop sees the new value on its
     * next check.
     */
    public void setRecognizeTimeout(int timeout) {
        SpeechLog.info(TAG, "setRecognizeTimeout:" + timeout);
        this.recognizeTimeout = timeout;
    }

    private void initAudioSource() {
        audioSource = AudioDataManager.getInstance();
        // Uses getVadTimeout: the config's getChannel value, or 12 when that is zero.
        audioSource.setVadTimeout(getVadTimeout());
    }

    private boolean isRecognizeTimedOut() {
        // True only while a wait is running, the engine is HAS_INTENT outside context type 2, and
        // more than recognizeTimeout ms have passed since lastActivityTime.
        return isWaiting() && isIntentEngine() && isWaitTimeout();
    }

    private boolean isWaitTimeout() {
        return System.currentTimeMillis() - lastActivityTime > recognizeTimeout;
    }

    private boolean isIntentEngine() {
        return ASRContext.engineType == ASRContext.EngineType.HAS_INTENT && ASRContext.getContextType() != 2;
    }

    private boolean isLongTimeout() {
        return recognizeTimeout > RECOGNIZE_TIME_OUT;
    }

    private void onRecognizeTimeout() {
        SpeechLog.info(TAG, "onRecognizeTimeout:" + (System.currentTimeMillis() - lastActivityTime));
        // isFinal is true, so VAD is disabled even in CONTINUOUS mode before listeners get the
        // event tagged with the wakeup session id.
        onStatus(true, VadDisableReason.DISABLE_VAD_ON_RECOGNIZE_TIMEOUT);
        Bundle bundle = new Bundle();
        bundle.putString("extend_sn", wakeupExtSn);
        onAsrEvent(new KeyValueHolder("recognize.timeout", bundle));
    }

    private void resetWaitTime() {
        // 0 means no wait is running, which is what isWaiting tests.
        lastActivityTime = 0;
    }

    private boolean isWaiting() {
        return lastActivityTime > 0;
    }

    private void handleLoadError(UnsatisfiedLinkError error) {
        SpeechLog.errorThrowable(TAG, error);
        onAsrEvent(new KeyValueHolder("asr.init.fail", new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.unsatisfiedLinkError))));
        try {
            // Delays thread exit by 4000 ms after reporting the load failure.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-arms recognition after a disable: cancels all tasks under the class lock, restarts the
     * speech-timeout count and starts the recognize-wait timer.
     */
    public void enableVad() {
        SpeechLog.info(TAG, "enableVad");
        SpeechEngineInit.TalkEnableVad();
        vadDisabled = false;
        silenceCount = 0;
        synchronized (AsrRequest.class) {
            while (decoderTasks.size() != 0) {
                decoderTasks.remove(0).cancel();
            }
        }
        speechPending = true;
        audioBytesSinceVad = 0;
        lastActivityTime = System.currentTimeMillis();
    }

    @Override
    public void onStatus(boolean isFinal, int reason) {
        // Locks on the class, the same lock that guards the task list, so it is shared by every
        // instance.
        synchronized (AsrRequest.class) {
            resetWaitTime();
            // Non-final requests are ignored in CONTINUOUS mode; only the first disabling call
            // stops the native VAD, later ones just reset the wait time.
            if (isFinal || ASRContext.engineType != ASRContext.EngineType.CONTINUOUS) {
                if (!vadDisabled) {
                    vadDisabled = true;
                    vadActive = false;
                    SpeechEngineInit.TalkDisableVad();
                    SpeechLog.info(TAG, String.format("disableVad,force = %b, reason desc = %s", isFinal, VadDisableReason.getDisableReason(reason)));
                }
            } else {
                SpeechLog.debug(TAG, "current engine type is CONTINUOUS");
            }
        }
    }

    @Override
    public void onAsrEvent(KeyValueHolder item) {
        try {
            // put blocks while a bounded queue is full; if interrupted, the event is dropped after
            // a warning.
            eventQueue.put(item);
        } catch (InterruptedException e) {
            SpeechLog.warnThrowable(TAG, e);
        }
    }

    public void setDebugLog(boolean isDebug) {
        // Level 5 when debugging, otherwise 0.
        SpeechEngineInit.SetLogLevel(isDebug ? 5 : 0);
    }

    /**
     * Start time of the latest loop iteration; a value far behind the clock means no iteration has
     * started since.
     */
    public long getLoopTime() {
        return loopTime;
    }

    private void sendAudioTimeout() {
        try {
            SpeechLog.info(TAG, "wakeup overtime,两秒内没有读到任何音频数据");
            onAsrEvent(new KeyValueHolder("audio.error", new Exception(AsrErrorParser.formatMessage(11, AsrErrorParser.ErrorMessages.audioRecordError))));
        } catch (Exception e) {
            SpeechLog.warnWithThrowable(TAG, "sendAudioErrorMsg,exception happen", e);
        }
    }

    private boolean isNetworkAvailable() {
        // Connected or still connecting counts as available.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private void onExit() {
        SpeechLog.warn(TAG, "onExit");
        // Reports false on every exit, normal or not.
        if (errorListener != null) {
            errorListener.onResult("AsrReq run error,quit", false);
        }
    }

    private int getVadTimeout() {
        int timeout = config.getChannel();
        return timeout != 0 ? timeout : 12;
    }

    private void loadListenVolumeFlag() {
        listenVolumeEnabled = config.isVolumeChange();
        SpeechLog.info(TAG, "get enableListenVolumeChange=" + listenVolumeEnabled);
    }

    private void notifyVolume() {
        if (volumeListener != null) {
            volumeListener.onVolumeChanged(volumeValue);
        }
    }

    /**
     * Stereo packets are 4-byte frames: bytes 0-1 go to highBytes and bytes 2-3 go to lowBytes.
     * The length must be a multiple of 4; both buffers are sized to length/2 bytes. Volume comes
     * from the high channel only, and the engine gets length/4 samples per channel. Mono passes
     * the same array as both channels.
     */
    private int decodeAudio(byte[] audioPacket) {
        int result;
        // Reallocated only when the packet length changes; e.g. a 6400-byte packet needs two
        // 3200-byte buffers.
        if (highBytes == null || highBytes.length != audioPacket.length / 2) {
            highBytes = new byte[audioPacket.length / 2];
            lowBytes = new byte[audioPacket.length / 2];
        }
        // 解码
        if (isStereoInput()) {
            Arrays.fill(highBytes, (byte) 0);
            Arrays.fill(lowBytes, (byte) 0);

            int length = audioPacket.length;
            int low = 0;
            int high = 0;

            for (int i = 0; i < length; i += 4) {
                highBytes[high++] = audioPacket[i];
                highBytes[high++] = audioPacket[i + 1];
                lowBytes[low++] = audioPacket[i + 2];
                lowBytes[low++] = audioPacket[i + 3];
            }
            short[] shortArray = AudioBuffer.toShortArray(highBytes);
            // volumeValue is computed only here, so mono input leaves it at its previous value.
            volumeValue = SystemUtil.getDecibel(shortArray);
            result = SpeechEngineInit.TalkDecode(shortArray, AudioBuffer.toShortArray(lowBytes), length / 4, 1);
        } else {
            short[] samples = AudioBuffer.toShortArray(audioPacket);
            // The sample count is one per 2 bytes of the packet.
            result = SpeechEngineInit.TalkDecode(samples, samples, samples.length, 1);
        }
        return result;
    }

    private void onVadBegin() {
        // The whole handler runs under the class lock, so a task is created and registered
        // atomically with respect to enableVad and removeAndCloseDecoders.
        synchronized (AsrRequest.class) {
            vadActive = true;
            sessionId = UUID.randomUUID().toString();
            SpeechLog.info(TAG, String.format(Locale.getDefault(), "vad.begin.%s.time=%d", sessionId, audioBytes / frameSize));
            // Speech was found, so the speech timeout stops counting.
            speechPending = false;
            audioState = AudioPhase.BEGIN;
            Bundle bundle = new Bundle();
            if (sessionId != null)
                bundle.putString("sid", sessionId);
            onAsrEvent(new KeyValueHolder("asr.speech.begin", bundle));
            final String extSn = wakeupExtSn;
            // The first utterance after wakeup gets 1.
            int vadIndex = ++utteranceIndex;
            long elapsedTimeMs = 0;
            // e.g. vadEndTime -1 right after wakeup gives 0; otherwise this is the gap in ms since
            // the previous VAD end.
            if (vadEndTime != -1)
                elapsedTimeMs = System.currentTimeMillis() - vadEndTime;

            // In CONTINUOUS mode stale tasks are pruned before a new one is added.
            if (ASRContext.engineType == ASRContext.EngineType.CONTINUOUS) {
                releaseOldDecoder();
                removeExpiredDecoders();
            }
            if (isNetworkAvailable()) {
                // vadActive was just set true, so this depends only on vadDisabled; clearing
                // decoderTask makes feedDecoders send nothing for this utterance.
                if (vadActive && vadDisabled) {
                    decoderTask = null;
                    SpeechLog.info(TAG, "has vad.begin but disableVad，then not create connection");
                } else {
                    SpeechLog.info(TAG, "create connection");
                    final DecoderTaskConfig requestConfig = new DecoderTaskConfig(config, sendOrder, receiveOrder, sessionId, extSn, elapsedTimeMs, vadIndex);

                    // The task gets the shared list, is registered and started, then its session
                    // id gets the next send number, e.g. 1 for the first utterance after wakeup.
                    decoderTask = new DecoderTask(this, decoderTasks, requestConfig);
                    decoderTasks.add(decoderTask);
                    decoderTask.start();
                    sendOrder.put(sessionId, ++sendCounter);
                    SpeechLog.debug(TAG, "SendOrder sid = " + sessionId + " counter = " + sendCounter);
                }
            } else {
                SpeechLog.info(TAG, "network can not use");
                // Non-final disable, so in CONTINUOUS mode VAD stays on.
                onStatus(false, VadDisableReason.DISABLE_VAD_CONNECT_NETWORK_FAILURE);
                onAsrEvent(new KeyValueHolder("network.disconnect", null));
            }
        }
    }

    /**
     * Summarizes all tracked tasks into a silence.end event; with no tasks every flag stays true
     * and intentIncomplete is empty.
     */
    private void onVadLongEnd(DecoderTask currentDecoderTask) throws Exception {
        SpeechLog.info(TAG, String.format("vad.long_end.time=%d", audioBytes / frameSize));
        // Non-final, so in CONTINUOUS mode VAD stays on.
        onStatus(false, VadDisableReason.DISABLE_VAD_LONG_END);
        boolean allOther = true;
        boolean speechInvalid = true;
        boolean hasFinalResult = true;
        boolean allSingleOther = true;
        String intentIncomplete = "";

        // The recognition thread adds tasks and enableVad removes them under this lock.
        synchronized (AsrRequest.class) {
            SpeechLog.debug(TAG, "decoders.size() = " + decoderTasks.size());
            for (int i = 0; i < decoderTasks.size(); i++) {
                SpeechLog.debug(TAG, "i = " + i + " sid = " + decoderTasks.get(i).getSid());
            }

            // allOther turns false at the first task with no pending result whose error code is
            // neither 2113 nor 2114; tasks with a pending result are skipped.
            for (int i = 0; i < decoderTasks.size(); i++) {
                if (!decoderTasks.get(i).hasPendingResult()) {
                    SpeechLog.debug(TAG, "sid = " + decoderTasks.get(i).getSid());
                    if (decoderTasks.get(i).getErrorCode() != 2113 && decoderTasks.get(i).getErrorCode() != 2114) {
                        allOther = false;
                        break;
                    } else {
                        continue;
                    }
                }
            }

            // a task with a result stops the scan; otherwise only connect/send errors keep the speech invalid
            for (int i = 0; i < decoderTasks.size(); i++) {
                // e.g. tasks [no result with code 2113, one with a result] leave speechInvalid
                // false and hasFinalResult true.
                if (decoderTasks.get(i).hasResult()) {
                    hasFinalResult = true;
                    speechInvalid = false;
                    break;
                } else {
                    if (decoderTasks.get(i).getErrorCode() != 2113 && decoderTasks.get(i).getErrorCode() != 2114) {
                        speechInvalid = false;
                        hasFinalResult = false;
                        break;
                    } else {
                        continue;
                    }
                }
            }
            // True only when every task reports isLast.
            for (int i = 0; i < decoderTasks.size(); i++) {
                if (!decoderTasks.get(i).isLast()) {
                    allSingleOther = false;
                    break;
                }
            }
            // Takes the first non-empty result text, and only when allOther held.
            if (allOther) {
                for (int i = 0; i < decoderTasks.size(); i++) {
                    if (!TextUtils.isEmpty(decoderTasks.get(i).getResultText())) {
                        intentIncomplete = decoderTasks.get(i).getResultText();
                        break;
                    }
                }
            }
        }
        // hasFinalResult is only logged, not sent.
        Bundle bundle = new Bundle();
        bundle.putBoolean("allOther", allOther);
        bundle.putBoolean("speechInvalid", speechInvalid);
        bundle.putBoolean("allSingleOther", allSingleOther);
        bundle.putString("intentIncomplete", intentIncomplete);
        SpeechLog.info(TAG, " on silence end ,check all other: " + allOther + " allOther: " + allOther + " allSingleOther: " + allSingleOther + " SpeechInvalid :" + speechInvalid + " hasFinalResoult: " + hasFinalResult + "intentIncomplete: " + intentIncomplete);
        onAsrEvent(new KeyValueHolder("silence.end", bundle));
    }

    private void onVadEnd() {
        // Same time unit as the begin log: total bytes divided by frameSize.
        int time = audioBytes / frameSize;
        SpeechLog.info(TAG, String.format("vad.end.%s.time=%d", sessionId, time));
        vadActive = false;
        // END makes feedDecoders close the task once engine feedback is drained.
        audioState = AudioPhase.END;
        Bundle bundle = new Bundle();
        if (sessionId != null)
            bundle.putString("sid", sessionId);
        onAsrEvent(new KeyValueHolder("asr.speech.end", bundle));
        // Start point for the next utterance's elapsed time.
        vadEndTime = System.currentTimeMillis();
        // Speaker enrollment takes a single utterance, then disables VAD.
        if (isSpeakerEnroll()) {
            SpeechLog.info(TAG, "第一次VAD结束之后就关闭识别功能 engineType = speaker enroll ");
            onStatus(false, VadDisableReason.DISABLE_VAD_VOICEPRINT_PAY);
        }
    }

    private void feedDecoders(byte[] result, AudioPhase state, int ret) throws Exception {
        int n;
        // Drains engine feedback into result: a positive count is forwarded, zero means drained
        // and closes the task at END, a negative value stops without closing.
        while ((n = SpeechEngineInit.getFeedbackData(result, result.length)) >= 0) {
            if (n != 0) {
                if (decoderTask != null)
                    decoderTask.sendPacket(result, 0, n, state);
                // 将语音送入解码器
            } else {
                if (state == AudioPhase.END) {
                    if (decoderTask != null)
                        decoderTask.sendNegative("close for speach end");
                }
                break;
            }
        }

        // Checked after draining so the final bytes reach the task before VAD is disabled.
        if (ASRContext.engineType == ASRContext.EngineType.ONESHOT && ret == RET_VAD_END) {
            SpeechLog.info(TAG, "engineType = oneShot vad_end");
            onStatus(false, VadDisableReason.DISABLE_VAD_ONESHOT_VAD_END);
        }
    }

    private void checkSpeechTimeout() {
        // 统计vad过程中的静音时间，超过阈值时返回静音超时提前结束
        if (speechPending && !vadActive && audioBytesSinceVad >= overTimeThreshold && !vadDisabled) {
            // Enrollment and context type 2 never post speech.timeout.
            if (isSpeakerEnroll() || ASRContext.getContextType() == 2) {
                return;
            }
            SpeechLog.info(TAG, "speech time out, wakeup.sid = " + wakeupExtSn + ",threshold=" + overTimeThreshold);
            onAsrEvent(new KeyValueHolder("speech.timeout", null));
            onStatus(false, VadDisableReason.DISABLE_VAD_SPEECH_TIMEOUT);
            speechPending = false;
            audioBytesSinceVad = 0;
        }
    }

    private boolean isSpeakerEnroll() {
        return ASRContext.engineType == ASRContext.EngineType.SPEAKER_ENROLL;
    }

    private int computeBufferSize() {
        int rate;
        if (config.getSampleRate() != 0) {
            // 16-bit samples make bytes twice the sample rate, e.g. 16000 gives 32000, and stereo
            // doubles that to 64000; a zero rate uses 16000 directly.
            rate = config.getSampleRate() * 2;
        } else {
            rate = 16000;
        }
        if (isStereoInput()) {
            rate *= 2;
        }
        return rate;
    }

    private boolean isStereoInput() {
        return config.isChannelStereo();
    }

    private void logLoopStatus(int ret) {
        // At most one status line per 30000 ms.
        if (loopTime - lastLogTime > 30000) {
            SpeechLog.info(TAG, "ret:" + ret + ",git hash=17409a2");
            lastLogTime = loopTime;
        }
    }

    /**
     * Order matters: state and session are reset before the wakeup audio goes out under the new
     * session id, and all old tasks are cancelled before the handler runs.
     */
    private void onWakeUp() {
        SpeechLog.debug(TAG, ">>>>>>onWakeUp");
        speechPending = true;
        audioBytesSinceVad = 0;
        lastActivityTime = System.currentTimeMillis();
        vadActive = false;
        vadDisabled = false;
        silenceCount = 0;

        resetSession();
        notifyWakeupAudio();
        SpeechLog.debug(TAG, " clear mSendOrder and mReceiveOrder");
        // Ordering restarts from the same -1 seed as the loop start.
        sendOrder.clear();
        receiveOrder.clear();
        receiveOrder.add(-1);
        sendCounter = 0;
        removeAndCloseDecoders();
        wakeupHandler.onWakeup(wakeupExtSn);

        // Context type 2 switches the global engine type to SPEAKER_ENROLL for every later check.
        if (ASRContext.getContextType() == 2) {
            try {
                ASRContext.engineType = (ASRContext.EngineType.SPEAKER_ENROLL);
                SpeechEngineInit.TalkEnableVoiceprint();
            } catch (Exception e) {
                SpeechLog.errorWithThrowable(TAG, "", e);
            }
        }
        if (isSpeakerEnroll()) {
            SpeechLog.info(TAG, "EngineType = SPEAKER_ENROLL  wakeupExtSn = " + wakeupExtSn + "context = " + ASRContext.getContextType()
                    + " utt = " + ASRContext.getUtt());
            // In enrollment, context 0 or 1 with utt 1 or 2 is wakeup only, so VAD is disabled at
            // once.
            if ((ASRContext.getContextType() == 0 || ASRContext.getContextType() == 1)
                    && (ASRContext.getUtt() == 1 || ASRContext.getUtt() == 2)) {
                SpeechLog.info(TAG, "VoicePrint Only Wakeup!");
                onStatus(false, VadDisableReason.DISABLE_VAD_VOICEPRINT);
            }
        }
        SpeechLog.debug(TAG, "<<<<<<onWakeUp");
    }

    public void resetSession() {
        // MD5 of a random UUID gives a fresh session id for this wakeup.
        wakeupExtSn = AudioBuffer.md5(UUID.randomUUID().toString());
        vadEndTime = -1;
        utteranceIndex = 0;
    }

    private void notifyWakeupAudio() {
        // No wakeup audio is sent in enrollment or context type 2.
        if (isSpeakerEnroll() || ASRContext.getContextType() == 2) {
            return;
        }
        if (volumeListener != null) {
            // Sends a copy of lowBytes from the packet just decoded; decodeAudio always runs
            // before a wakeup is handled, so the buffer exists.
            volumeListener.onSegment(lowBytes.clone(), wakeupExtSn);
        }
    }

    /**
     * Runs only with more than 20 tasks and removes one, the oldest, per call; its send-order
     * entry and the head of receiveOrder are trimmed only when those hold more than 30 entries.
     */
    private void releaseOldDecoder() {
        if (decoderTasks != null) {
            SpeechLog.info(TAG, "create connection size : " + decoderTasks.size());
        }
        if (decoderTasks != null && decoderTasks.size() > CONNECTION_THRESHOLD) {
            SpeechLog.info(TAG, "release decoder");
            try {
                DecoderTask decoderTask = decoderTasks.get(0);
                if (sendOrder.size() > 30) {
                    sendOrder.remove(decoderTask.getSid());
                }
                if (receiveOrder.size() > 30) {
                    receiveOrder.remove(0);
                }
                SpeechLog.info(TAG, " mSendOrder size : " + sendOrder.size());
                SpeechLog.info(TAG, " mReceiveOrder size : " + receiveOrder.size());

                decoderTasks.remove(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Cancels and removes tasks started more than 20000 ms ago; an exception stops the scan and is
     * logged.
     */
    private void removeExpiredDecoders() {
        if (decoderTasks == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        Iterator<DecoderTask> iterator = decoderTasks.iterator();
        try {
            while (iterator.hasNext()) {
                DecoderTask decoderTask = iterator.next();
                if ((currentTime - decoderTask.getStartTime()) > DECODER_TASK_TIMEOUT) {
                    SpeechLog.info(TAG, "remove DecoderTask sid=" + decoderTask.getSid());
                    decoderTask.cancel();
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            SpeechLog.warnThrowable(TAG, e);
        }
    }

    private void finishRecognize() {
        onClose();
    }

    /**
     * Recording is stopped first; a failure there skips closing the decoders.
     */
    private void onClose() {
        SpeechLog.info(TAG, "onClose");
        try {
            audioSource.stopRecordService();// 关闭录音
            removeAndCloseDecoders();
        } catch (Exception e) {
            SpeechLog.warn(TAG, "onClose,exception =" + e.getMessage());
        }
    }

    /**
     * Cancels tasks head first under the class lock, then closes the wakeup handler's tasks
     * outside it.
     */
    private void removeAndCloseDecoders() {
        SpeechLog.info(TAG, "removeAndCloseDecoderTasks");
        synchronized (AsrRequest.class) {
            while (decoderTasks.size() != 0) {
                decoderTasks.remove(0).cancel();
            }
        }
        wakeupHandler.closeWakeUpTasks();
    }

    /**
     * Uses the instance lock, not the class lock; a non-positive value restores frameSize * 6,
     * which is 0 before the loop has set frameSize.
     */
    public synchronized void setOverTimeThreshold(int threshold) {
        if (threshold > 0) {
            overTimeThreshold = threshold;
        } else {
            overTimeThreshold = frameSize * 6;
        }
        SpeechLog.info(TAG, "setOverTimeThreshold=" + overTimeThreshold);
    }

    @Override
    public void onInitError(int result, int masko) {
        switch (result) {
            case 1:
                try {
                    throw new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.wakeupLicenseError));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            case 2:
                try {
                    throw new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.wakeupLicenseError));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            case 3:
                try {
                    throw new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.wakeupWordsError));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            case 4:
                onAsrEvent(new KeyValueHolder("asr.init.fail", new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.wakeupResUnmatchError))));
                return;
            case 5:
            case 6:
                try {
                    throw new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.vadInitError));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            default:
                return;
        }
    }
}
