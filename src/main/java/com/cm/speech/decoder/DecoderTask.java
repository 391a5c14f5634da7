/*
 * Runs one recognition session: start builds a StreamingQnetDecoder and a worker thread, callers
 * push audio with sendPacket and mark the end with sendNegative, and the worker polls results
 * every 50 ms and forwards them to the listener. Several tasks share the tasks list, the counters
 * map and the order queue from DecoderTaskConfig. They coordinate under a lock on
 * AsrRequest.class. A final result is delivered only if its counter is newer than the last one
 * delivered. An intent, a non-ignored error, a final timeout, or a late final result cancels every
 * other task in the list. The worker's exit always ends in cleanup, which stops the decoder.
 */
package com.cm.speech.decoder;

import android.os.Bundle;
import android.text.TextUtils;

import com.cm.speech.ASRContext;
import com.cm.speech.asr.AsrErrorParser;
import com.cm.speech.asr.AsrRequest;
import com.cm.speech.asr.AudioChannel;
import com.cm.speech.asr.AudioPhase;
import com.cm.speech.asr.FinalTimeOut;
import com.cm.speech.asr.KeyValueHolder;
import com.cm.speech.asr.VadDisableReason;
import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.http.ResultParser.EndResult;
import com.cm.speech.http.ResultParser.ExceptionResult;
import com.cm.speech.http.ResultParser.JsonResult;
import com.cm.speech.http.ResultParser.PartialResult;
import com.cm.speech.log.SpeechLog;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 解码任务类，处理音频解码和结果处理
 */
public class DecoderTask implements Runnable {

    /**
     * Volatile because other tasks call cancel from their own worker threads. The poll loop and
     * sendPacket both check it.
     */
    volatile boolean cancelled; // 标志任务是否已取消
    AudioChannel decoder; // 音频解码器

    private Thread worker = null; // 工作线程
    /**
     * Guards sendNegative so the END packet goes out at most once per task.
     */
    private boolean negativeSent = false; // 是否已发送结束包
    private boolean finalReceived = false; // 是否收到最终结果

    /**
     * Mirrors isSingleOther of the most recently polled result of any type.
     */
    private boolean lastFlag = false; // 最后一个标志
    private boolean hasResult = false; // 是否有结果
    private String resultText = ""; // 结果文本
    private int errorCode = 0; // 错误代码
    private long startTime; // 任务开始时间
    /**
     * 0 means no END packet has been sent yet. Both the FinalTimeOut check and the 4000 ms check
     * measure from this time.
     */
    private long negativeSentTime = 0; // 发送结束包的时间

    /**
     * Shared with other tasks; in this class it is iterated only while holding the
     * AsrRequest.class lock.
     */
    private final List<DecoderTask> tasks; // 任务列表
    final DecoderTaskListener listener; // 任务监听器
    protected final AsrBean asrConfig; // 语音识别配置

    String sid; // 会话ID
    private long extSnDeltaTs;
    private int extSnSeqNum;
    private String extSn;
    /**
     * Shared across tasks. counters maps each sid to its order number, and orderQueue records the
     * numbers already delivered.
     */
    private final Map<String, Integer> counters; // 计数器映射
    private final LinkedList<Integer> orderQueue; // 顺序队列

    public DecoderTask(DecoderTaskListener listener, List<DecoderTask> tasks, DecoderTaskConfig config) {
        startTime = System.currentTimeMillis();
        this.listener = listener;
        this.tasks = tasks;

        this.sid = config.getSid();
        this.extSn = config.getExtSn();
        this.extSnDeltaTs = config.getExtSnDeltaTs();
        this.extSnSeqNum = config.getExtSnSeqNum();
        this.asrConfig = config.getAsrConfig();
        // The getter hands back the stored AsrBean itself, so this changes the caller's config
        // object.
        this.asrConfig.setResultEnabled(false);
        this.counters = config.getCounters();
        this.orderQueue = config.getOrderQueue();
    }

    /**
     * hostMap has the form "H|||R". If the request URL contains H, every occurrence of H is
     * replaced with R. For example, a URL containing H becomes the same URL with R in its place.
     */
    private void updateHost() {
        String host = QnetSettings.getHostMap();
        SpeechLog.info("DecoderTask", sid + " decoder.task.begin. host=" + host);
        if (!TextUtils.isEmpty(host)) {
            String[] hostArray = host.split("\\|\\|\\|");
            SpeechLog.debug("DecoderTask", "hostArray: " + Arrays.toString(hostArray));
            String url = asrConfig.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.contains(hostArray[0])) {
                    String newUrl = url.replace(hostArray[0], hostArray[1]);
                    SpeechLog.verbose("DecoderTask", "url_new=" + newUrl);
                    asrConfig.setUrl(newUrl);
                }
            }
        }
    }

    // 启动任务
    public void start() {
        // Any failure here is only printed. If decoder.start throws, no worker thread exists and
        // the task never polls.
        try {
            updateHost();
            decoder = new StreamingQnetDecoder(asrConfig, sid, extSn, extSnDeltaTs, extSnSeqNum);
            // The post session is open before start() returns, so packets sent right after it
            // find it.
            decoder.start();
            worker = new Thread(this, "DecoderTask"); // 创建工作线程
            worker.start();
            SpeechLog.info("DecoderTask", sid + " decoder.task.end.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // The loop ends when the task is cancelled, the decoder is finished or gone, or
            // pollResults reports an end. It sleeps only when no end was reported, so the exit is
            // immediate.
            boolean abort = false;
            while (!cancelled && decoder != null && !decoder.isFinished() && !abort) {
                abort = pollResults(); // 轮询结果
                if (!abort) {
                    Thread.sleep(50); // 每 50 毫秒检查一次
                }
            }
        } catch (Exception e) {
            String message = AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.unexpectedError + " "
                    + e.getMessage() + " #sid=" + sid);
            try {
                notifyFinish(new Exception(message, e));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // Runs on every exit path, so the decoder is always stopped.
            cleanup(); // 清理资源
        }
    }

    /**
     * Returns true to stop the loop: on cancel or finish, on a final timeout, on an
     * ExceptionResult (returned at once, leaving later results queued), or after draining a batch
     * that held an EndResult. Results after an EndResult in the same batch are still handled.
     * Other result types only update lastFlag.
     */
    public boolean pollResults() throws Exception {
        if (cancelled || decoder == null || decoder.isFinished()) {
            return true;
        }
        if (isNegativeTimeout()) {
            onTimeout(); // 处理超时
            return true;
        }
        boolean hasEnd = false;
        JsonResult result;
        while ((result = decoder.pollResult()) != null) {
            lastFlag = result.isSingleOther();
            if (result instanceof EndResult) {
                handleResult(result); // 处理最终结果
                hasResult = true;
                hasEnd = true;
            } else if (result instanceof PartialResult) {
                handlePartial(result); // 处理部分结果
            } else if (result instanceof ExceptionResult) {
                handleError((ExceptionResult) result); // 处理错误
                return true;
            }
        }
        return hasEnd;
    }

    private boolean isNegativeTimeout() {
        // The limit comes from FinalTimeOut, and onTimeout raises it for later checks.
        return negativeSentTime != 0 && System.currentTimeMillis() - negativeSentTime > FinalTimeOut.getFinalTimeOut();
    }

    /**
     * 超时处理
     */
    private void onTimeout() {
        SpeechLog.info("DecoderTask", sid + ".overtime! mSendNegativePacketTime = " + negativeSentTime);
        FinalTimeOut.increaseFinalTimeOut();
        listener.onStatus(false, VadDisableReason.DISABLE_VAD_FINAL_TIMEOUT);
        listener.onAsrEvent(new KeyValueHolder("result.final.timeout", null));

        // Cancels every task except this one, matched by sid.
        synchronized (AsrRequest.class) {
            for (int i = 0; i < tasks.size(); i++) {
                if (!tasks.get(i).getSid().equals(getSid())) {
                    tasks.get(i).cancel();
                    SpeechLog.info("DecoderTask", "close i = " + i + " sid = " + tasks.get(i).getSid());
                }
            }
        }
    }


    private void handleResult(JsonResult result) throws Exception {
        Bundle resultBundle = result.toBundle(); // 将结果转换为 Bundle

        synchronized (AsrRequest.class) {
            // Worked example: if the last delivered counter is 3 and this sid's counter is 5, then
            // 3<5, so the result is delivered and 5 appended. A task with counter 4 finishing
            // afterwards sees 5<4 false and is dropped. An empty queue counts as -1, but a sid
            // with no counter also counts as -1, and -1<-1 is false, so it is never delivered.
            Integer lastOrder = orderQueue.peekLast(); // 获取队列中的最后一个元素，队列为空时为 null
            int lastOrderValue = (lastOrder == null) ? -1 : lastOrder; // 如果 lastOrder 为 null，则 lastOrderValue 为 -1

            Integer currentCounter = counters.get(sid); // 获取当前会话ID的计数器
            int currentCounterValue = (currentCounter == null) ? -1 : currentCounter; // 如果 currentCounter 为 null，则 currentCounterValue 为 -1

            if (lastOrderValue < currentCounterValue) {  // 检查顺序队列中的最后一个值是否小于当前计数器值，如果是，则表示接收顺序正确
                orderQueue.add(counters.get(sid));  // 将当前计数器添加到顺序队列
                notifyFinish(resultBundle);  // 通知完成
                SpeechLog.info("DecoderTask", "correct receive order : " + "sid = " + sid + " counter = " + currentCounter);
            } else {
                SpeechLog.info("DecoderTask", "incorrect receive order, do nothing : sid = " + sid + " counter = " + currentCounterValue);
            }
        }

        // Logging runs even when the order check dropped the result.
        if (resultBundle != null) {  // 检查结果Bundle是否为空，如果不为空，则记录结果
            logResults(resultBundle);
        }

        // An intent on the final result makes hasPendingResult false and suppresses the 4000 ms
        // check below.
        if (result.hasIntent()) {  // 如果结果有意图
            synchronized (AsrRequest.class) {
                SpeechLog.info("DecoderTask", "final-------------");  // 打印日志，表示最终意图已收到
                listener.onStatus(false, VadDisableReason.DISABLE_VAD_FINAL_RESULT_INTENT);  // 更新状态
                finalReceived = true;  // 设置最终接收标志
            }
        } else if (!TextUtils.isEmpty(result.getIncompleteIntent())) {  // 如果没有意图但有不完整的意图文本
            resultText = result.getIncompleteIntent();  // 更新结果文本
        }

        // This is a fixed 4000 ms window, separate from FinalTimeOut. A final result without an
        // intent that arrives more than 4 s after the END packet cancels the other tasks and emits
        // "result.long.other" with this sid.
        if (!finalReceived) {  // 如果最终结果尚未接收
            synchronized (AsrRequest.class) {
                final long OVER_TIME = 4000;  // 设置超时时间为4000毫秒
                if (negativeSentTime != 0 && System.currentTimeMillis() - negativeSentTime > OVER_TIME) {  // 如果已发送结束包且已超过超时时间
                    SpeechLog.info("DecoderTask", "has other result and over time 4s!!! sid = " + sid);  // 打印日志，表示超时
                    listener.onStatus(false, VadDisableReason.DISABLE_VAD_FINAL_RESULT_TIMEOUNT);  // 更新状态
                    Bundle longBundle = new Bundle();  // 创建新的Bundle
                    longBundle.putString("sid", sid);  // 将会话ID添加到Bundle
                    listener.onAsrEvent(new KeyValueHolder("result.long.other", longBundle));  // 触发其他长事件

                    for (int i = 0; i < tasks.size(); i++) {  // 遍历所有任务并取消与当前会话ID不同的任务
                        if (!tasks.get(i).getSid().equals(getSid())) {
                            tasks.get(i).cancel();
                            SpeechLog.info("DecoderTask", "close i = " + i + " sid = " + tasks.get(i).getSid());
                        }
                    }
                }
            }
        }
    }

    /**
     * 通知识别结果
     *
     * @param results 识别结果
     */
    void notifyFinish(Object results) {
        listener.onAsrEvent(new KeyValueHolder("asr.finish", results));
    }

    /**
     * The flag is set before sending, so a throwing send is never retried. negativeSentTime is
     * recorded only after a successful send, so without it no timeout is ever measured.
     */
    public void sendNegative(String reason) throws Exception {
        if (!negativeSent) {
            negativeSent = true;
            sendPacket(new byte[0], 0, 0, AudioPhase.END);
            negativeSentTime = System.currentTimeMillis();
            SpeechLog.info("DecoderTask", "sid = " + getSid() + " send.negative.package with reason " + reason);
        }
    }

    public void sendPacket(byte[] buffer, int offset, int size, AudioPhase status) throws Exception {
        // Packets are silently dropped after cancel, after stop, or before start has created a
        // decoder.
        if (cancelled || decoder == null || decoder.isFinished()) {
            return;
        }

        decoder.feedAudio(buffer, offset, size, status);
    }

    public boolean isLast() {
        return lastFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSid() {
        return sid;
    }

    /**
     * True once a final result arrived without any intent.
     */
    public boolean hasPendingResult() {
        return hasResult && !finalReceived;
    }

    public boolean hasResult() {
        return hasResult;
    }

    /**
     * Returns the last incomplete-intent text, but only after a final result; before that it is
     * always empty.
     */
    public String getResultText() {
        if (hasResult) {
            return TextUtils.isEmpty(resultText) ? "" : resultText;
        }

        return "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Called from run's finally, so the interrupted worker is normally the current thread. Errors
     * are logged and never rethrown.
     */
    private void cleanup() {
        try {
            if (decoder != null) {
                decoder.stop();
                decoder = null;
            }
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        } catch (Exception e) {
            SpeechLog.warnWithThrowable("DecoderTask", "close error", e);
        }
        SpeechLog.info("DecoderTask", sid + " task onClose");
    }

    public void cancel() {
        cancelled = true;
    }

    // 内部接口，用于通知解码任务的状态和事件
    public interface DecoderTaskListener {
        void onStatus(boolean isFinal, int reason);

        void onAsrEvent(KeyValueHolder holder);
    }

    /**
     * 记录识别结果
     *
     * @param results 识别结果
     */
    protected void logResults(Bundle results) {
        // Reads the sid from the bundle rather than the field, and expects a "results_recognition"
        // list to be present.
        String sid = results.getString("sid");
        List<String> words = results.getStringArrayList("results_recognition");
        SpeechLog.info("DecoderTask", sid + ": 识别成功：" + Arrays.toString(words.toArray(new String[words.size()])));
    }

    // 处理部分结果
    private void handlePartial(JsonResult result) throws Exception {

        Bundle bundle = result.toBundle();
        // Intents in partial results are examined only for the HAS_INTENT engine type. A partial
        // intent cancels the other tasks just like a final one, but this task keeps polling. The
        // partial event is emitted in every case.
        if (ASRContext.engineType == ASRContext.EngineType.HAS_INTENT) {
            if (result.hasIntent()) {
                synchronized (AsrRequest.class) {
                    listener.onStatus(false, VadDisableReason.DISABLE_VAD_RUNNING_RESULT_INENT);
                    finalReceived = true;
                    for (int i = 0; i < tasks.size(); i++) {
                        if (!tasks.get(i).getSid().equals(getSid())) {
                            SpeechLog.info("DecoderTask", "close decoder i = " + i + " sid = " + tasks.get(i).getSid());
                            tasks.get(i).cancel();
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(result.getIncompleteIntent())) {
                resultText = result.getIncompleteIntent();
            }
        }
        listener.onAsrEvent(new KeyValueHolder("asr.result.partial", bundle));
    }

    protected void handleError(ExceptionResult r) {
        // The error id is parsed from the exception's message. For 2113 or 2114 only errorCode is
        // recorded and nothing is notified, though pollResults still returns true and ends this
        // task.
        errorCode = AsrErrorParser.parseErrorId("" + r.getException().getMessage());
        SpeechLog.warn("DecoderTask", "ExceptionResult errorID: " + errorCode);
        if (errorCode == 2113 || errorCode == 2114) {
            // 这两种错误不通知其他任务
        } else {
            listener.onStatus(false, VadDisableReason.DISABLE_VAD_EXCEPTION_RESULT);

            synchronized (AsrRequest.class) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (!tasks.get(i).getSid().equals(getSid())) {
                        tasks.get(i).cancel();
                        SpeechLog.info("DecoderTask", "close i = " + i + " sid = " + tasks.get(i).getSid());
                    }
                }
            }

            notifyFinish(r.getException());
        }
    }
}
