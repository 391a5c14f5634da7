/*
 * Handles a detected wakeup in one of two ways, chosen by the persona's upload mode: it either
 * sends the recorded audio to UploadService or runs a SpeakerTask decode on it. Both paths read
 * audio from SpeechEngineInit.getFeedbackData until it returns zero or less, and both use the
 * single 160000-byte audioBuffer. Started decode tasks are stored as weak references in tasks, so
 * closeWakeUpTasks can cancel the ones still alive. uploadFalseAlarm sends given data to
 * UploadService with falseAlarm set.
 */
package com.cm.speech.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.decoder.DecoderTask;
import com.cm.speech.decoder.DecoderTaskConfig;
import com.cm.speech.decoder.SpeakerTask;
import com.cm.speech.engine.SpeechEngineInit;
import com.cm.speech.persona.PersonaFactory;
import com.cm.speech.log.SpeechLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 唤醒
 *
 *
 */
public class WakeupHandler {

    /**
     * doSpeaker reuses this buffer for each chunk it reads, while readRecordedAudio fills it as an
     * accumulating store, which caps a recording at 160000 bytes.
     */
    private final byte[] audioBuffer = new byte[160000];
    /**
     * The same list is also passed to each SpeakerTask; weak references mean a finished task can
     * be collected while it is still listed.
     */
    private LinkedList<WeakReference<DecoderTask>> tasks = new LinkedList<WeakReference<DecoderTask>>();
    private ConcurrentHashMap<String, Integer> paramMap = new ConcurrentHashMap<String, Integer>();
    private LinkedList<Integer> expectedKeywords = new LinkedList<Integer>();
    private final Context context;
    private final AsrBean asrConfig;
    private final DecoderTask.DecoderTaskListener listener;

    public WakeupHandler(Context context, AsrBean asrConfig, DecoderTask.DecoderTaskListener listener) {
        this.context = context;
        this.asrConfig = asrConfig;
        this.listener = listener;
    }

    /**
     * No extsn is put in the bundle, so UploadService makes a random one for the false alarm.
     */
    public void uploadFalseAlarm(byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("memory", data);
        bundle.putBoolean("falseAlarm", true);
        bundle.putParcelable("asrBean", asrConfig);
        Intent uploadIntent = new Intent(context, UploadService.class);
        uploadIntent.putExtras(bundle);
        context.startService(uploadIntent);
    }

    public void onWakeup(String sn) {
        if (PersonaFactory.getPersona().isUploadMode())
            uploadMemory(sn);
        else
            doSpeaker(sn);
    }

    /**
     * Empties the list from the front, cancelling each task that is still reachable and dropping
     * references that were already cleared.
     */
    public void closeWakeUpTasks() {
        SpeechLog.info("WakeupHandler", "closeWakeUpTask");
        while (tasks.size() != 0) {
            DecoderTask task = tasks.remove().get();
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * 把录下的音频交给UploadService上传
     */
    private void uploadMemory(String sn) {
        Bundle bundle = new Bundle();
        bundle.putString("extsn", sn);
        bundle.putByteArray("memory", readRecordedAudio());
        bundle.putParcelable("asrBean", asrConfig);
        Intent uploadIntent = new Intent(context, UploadService.class);
        uploadIntent.putExtras(bundle);
        context.startService(uploadIntent);
    }

    /**
     * 解码
     */
    private void doSpeaker(String sn) {
        SpeechLog.info("WakeupHandler", "AsrReq doSpeaker,wakeup.extSn=" + sn);
        try {
            long startTime = System.currentTimeMillis();
            String sid = UUID.randomUUID().toString();
            // Each decode gets a fresh UUID sid and a clone of the config, with the wakeup serial
            // passed as sn.
            DecoderTaskConfig config = new DecoderTaskConfig((AsrBean) asrConfig.clone(), paramMap, expectedKeywords, sid, sn, 0, 0);
            DecoderTask decoderThread = new SpeakerTask(listener, tasks, config);
            decoderThread.start();
            tasks.add(new WeakReference<DecoderTask>(decoderThread));
            int i = 0;
            while (true) {
                i++;
                Arrays.fill(audioBuffer, (byte) 0);
                int len = SpeechEngineInit.getFeedbackData(audioBuffer, audioBuffer.length);
                if (len > 0) {
                    // Only the first non-empty chunk is sent as BEGIN; if the first read returns
                    // nothing, the task gets the END packet alone.
                    if (i == 1) {
                        decoderThread.sendPacket(audioBuffer, 0, len, AudioPhase.BEGIN);
                    } else {
                        decoderThread.sendPacket(audioBuffer, 0, len, AudioPhase.DEFAULT);
                    }
                } else
                    break;
            }
            decoderThread.sendPacket(new byte[0], 0, 0, AudioPhase.END);
            long endTime = System.currentTimeMillis();
            SpeechLog.info("WakeupHandler", "speaker time " + sid + ". " + (endTime - startTime));

        } catch (Throwable t) {
            SpeechLog.warnThrowable("WakeupHandler", t);
        }
    }

    /**
     * Reads chunks of up to 80000 bytes (half the buffer) and appends them to audioBuffer; for
     * example, after reads of 60000 and 60000 (off=120000), a read of 50000 gives 170000 >=
     * 160000, so only 40000 bytes are copied and reading stops with off=160000. Returns exactly
     * off bytes, or an empty array if the first read is <= 0.
     */
    private byte[] readRecordedAudio() {
        byte[] buffer = new byte[audioBuffer.length / 2];
        int len = audioBuffer.length;
        int off = 0;
        boolean done = false;
        while (!done) {
            int read = SpeechEngineInit.getFeedbackData(buffer, buffer.length);
            if (read <= 0)
                done = true;
            else {
                if (off + read >= len) {
                    read = len - off;
                    done = true;
                }
                System.arraycopy(buffer, 0, audioBuffer, off, read);
                off += read;
            }
        }
        byte[] bytes = new byte[off];
        System.arraycopy(audioBuffer, 0, bytes, 0, off);
        return bytes;
    }


}
