/*
 * Builds one streaming ASR request from an AsrBean and the global ASRContext state. It then wraps
 * the request in a PostTask whose QnetResponseHandler is tied to this session and the audio
 * channel. The status string chosen here ("200" or "309") becomes the request protocol and also
 * selects the engine type written into the voice-print JSON. start, enqueue and stop just delegate
 * to that PostTask, which owns the worker thread and the connection.
 */
package com.cm.speech.qnet.sender;

import android.text.TextUtils;

import com.cm.speech.ASRContext;
import com.cm.speech.asr.AudioChannel;
import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.decoder.QnetSettings;
import com.cm.speech.qnet.bean.AudioChunk;
import com.cm.speech.qnet.bean.QnetReqBean;
import com.cm.speech.qnet.bean.VoicePrintBean;
import com.cm.speech.qnet.handler.QnetResponseHandler;

import java.util.concurrent.LinkedBlockingQueue;

public class AsrPostSession implements PostChannel {

    private PostTask postTask = null;
    //阻塞队列
    private LinkedBlockingQueue<AudioChunk> pendingTasks;
    private QnetReqBean request;
    private VoicePrintBean voicePrint;

    /**
     * The request must be filled before the PostTask is built, because PostTask keeps the request
     * and serializes it as its connection config.
     */
    public AsrPostSession(AudioChannel feeder, AsrBean bean, String requestId, String sn,
                          long deltaTs, int seqNum) {
        pendingTasks = new LinkedBlockingQueue<>();
        fillRequest(bean, requestId, sn, deltaTs, seqNum);
        postTask = new PostTask(request, new QnetResponseHandler(this, feeder));
    }

    private void fillRequest(AsrBean bean, String requestId, String sn, long deltaTs, int seqNum) {
        if (request == null) {
            request = new QnetReqBean();
        }
        // The status is computed once and used twice: as the request protocol and as the input to
        // resolveEngineType inside buildParams.
        String status = resolveStatusCode(bean.getProtocol(), bean.isResultEnabled());
        request.setProtocol(status);
        // The request id is always "1". The caller's requestId is stored as sid instead.
        request.setRequestId("1");
        // sn value.
        request.setExtSn(sn);

        // The cast keeps only the low 32 bits, so a delta beyond the int range wraps.
        request.setExtSnDeltaTs((int) deltaTs);

        request.setExtSnSeqNum(seqNum);
        // tts param
        request.setTtsParam(bean.getTtsParams());

        request.setUserSemantics(QnetSettings.getServerAddress());
        // requestId
        request.setSid(requestId);

        request.setSvad(0);

        request.setAudioAuth(buildParams(bean, status));
    }

    /**
     * Returns "200" for speaker enrollment or when results are enabled, and "309" otherwise. For
     * example, with no enrollment and results disabled it returns "309".
     */
    private String resolveStatusCode(String protocol, boolean resultEnable) {
        // 声纹或者返回ASR结果的请求
        if (isSpeakerEnroll() || resultEnable) {
            return "200";
        } else {
            return "309";
        }
    }

    /**
     * The VoicePrintBean is created once and reused. type is 1 when results are disabled. uid is
     * the context uid during enrollment and the Qnet IP otherwise.
     */
    private String buildParams(AsrBean bean, String protocol) {
        if (voicePrint == null) {
            voicePrint = new VoicePrintBean();
        }
        voicePrint.setType(!bean.isResultEnabled() ? 0x01 : 0x00); // 是否只返回音频 0: 正常 1: 只返回音频
        voicePrint.setUid(isSpeakerEnroll() ? ASRContext.getUid() : QnetSettings.getQnetIp());
        voicePrint.setAid(ASRContext.getAid());
        voicePrint.setContext(resolveEngineType(protocol));
        voicePrint.setVcode(ASRContext.getVcode());
        voicePrint.setUtt(ASRContext.getUtt());
        return voicePrint.toJson();
    }

    /**
     * Example: with no enrollment, speaker mode 2 and status "309", the result is 3. With status
     * "200", or during enrollment, it stays 2.
     */
    private int resolveEngineType(String statusProtocol) {
        int speaker = ASRContext.getSpeakerMode();

        // 非声纹注册、模式为2且状态为309时改用模式3
        if (ASRContext.engineType != ASRContext.EngineType.SPEAKER_ENROLL
                && speaker == 2
                && TextUtils.equals(statusProtocol, "309")) {
            speaker = 3;
        }
        return speaker;
    }

    private boolean isSpeakerEnroll() {
        return ASRContext.engineType == ASRContext.EngineType.SPEAKER_ENROLL;
    }

    @Override
    public void start() {
        if (postTask != null) {
            postTask.start();
        }
    }

    @Override
    public void enqueue(AudioChunk chunk) {
        if (postTask != null) {
            postTask.enqueue(chunk);
        }
    }

    /**
     * Stopping the PostTask interrupts its worker and closes every native handle; after that,
     * start and enqueue have no effect on sending.
     */
    @Override
    public void stop() {
        if (postTask != null) {
            postTask.stop();
        }

        if (pendingTasks != null) {
            pendingTasks.clear();
        }
    }
}
