/*
 * Turns raw audio chunks into Opus-encoded bytes written into a StreamPipe, while a background
 * task hands the pipe's input side to the subclass and collects results. feedAudio is the single
 * entry point and routes by phase. BEGIN writes a fixed 4-byte header, submits one feed task that
 * calls onInputStream with the pipe's input stream, and then encodes the first chunk. Middle
 * chunks are encoded and written. END encodes the last chunk with the flush flag set, closes the
 * output side and releases the native handle. Results are pushed in through sendResult from any
 * thread and drained by pollResult until stop marks the decoder closed.
 */
package com.cm.speech.decoder;

import com.cm.speech.asr.AsrErrorParser;
import com.cm.speech.asr.AudioChannel;
import com.cm.speech.asr.AudioPhase;
import com.cm.speech.asr.StreamPipe;
import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.engine.SpeechEngineInit;
import com.cm.speech.http.ResultParser.JsonResult;
import com.cm.speech.log.SpeechLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ASR解码基类，实现音频的 Opus 编码和数据流的写入。
 */
abstract class BaseAsrDecoder implements AudioChannel {

    protected final String tag = "AsrDecoder";

    protected final AsrBean config;
    final String sessionId;

    /**
     * Holds the cpid of the first non-null result given to sendResult; later results never
     * overwrite it.
     */
    private String resultTag = null;
    /**
     * Volatile because stop sets it under the decoder's lock, while pollResult and isFinished read
     * it without that lock from other threads. It is set as the very last step of stop.
     */
    private volatile boolean closed = false;

    /**
     * 音频数据开始写入编码器的标志
     */
    private boolean streamStarted;
    /**
     * A value of 0 means no native handle. The handle is created lazily on the first encode and
     * reset to 0 only when destroyOpusDecoder reports 0.
     */
    private long opusHandle; // OPUS编码句柄
    /**
     * One output buffer reused by every encode call; its length is passed to the native encoder as
     * the capacity.
     */
    private byte[] encodeBuffer = new byte[80000];
    private OutputStream outputStream;
    /**
     * A single thread, so feed tasks submitted by successive BEGINs run one after another, never
     * concurrently. Set to null by stop.
     */
    private ScheduledExecutorService executor; // 线程池

    private StreamPipe bufferStream; // 要处理的音频流
    private final ConcurrentLinkedQueue<JsonResult> resultQueue; // 结果队列

    /**
     * 构造函数，初始化配置、流缓冲区、结果队列和线程池。
     *
     * @param config ASR配置
     * @param sid    会话ID
     */
    BaseAsrDecoder(AsrBean config, String sid) {
        this.config = config;
        this.sessionId = sid;

        // The pipe is created once per decoder. A later BEGIN reopens only its output side, after
        // END has nulled it.
        bufferStream = new StreamPipe(80000, tag);
        outputStream = bufferStream.getOutputStream();

        resultQueue = new ConcurrentLinkedQueue<>();
        // The counter lives in this factory, which is built per decoder, so each decoder's threads
        // are named "decoder #1", "decoder #2" and so on.
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            private final AtomicInteger threadIndex = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "decoder #" + threadIndex.getAndIncrement());
            }
        });
    }

    @Override
    public final void sendResult(JsonResult result) {
        if (result != null) {
            if (resultTag == null) {
                resultTag = result.getCpid();
            }
            resultQueue.offer(result);
        }
    }

    @Override
    public JsonResult pollResult() throws Exception {
        if (closed) {
            throw new Exception(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.decoderClosedError + " #sid=" + sessionId));
        }
        return resultQueue.poll(); // 从结果队列中获取结果
    }

    /**
     * 获取头部字节数组。
     *
     * @return 头部字节数组
     */
    public byte[] getHeaderBytes() {
        // The same four bytes are returned on every call and are written to the stream ahead of
        // any encoded audio at BEGIN.
        byte[] headerBytes = new byte[4];
        headerBytes[0] = 0x44;
        headerBytes[1] = 0x00;
        headerBytes[2] = 0x00;
        headerBytes[3] = 0x00;
        return headerBytes;
    }

    @Override
    public final synchronized void feedAudio(byte[] data, int off, int length, AudioPhase status) throws Exception {
        if (status == null) {
            return;
        }
        switch (status) {
            case BEGIN: {
                beginStream(data, off, length);
                break;
            }
            case END: {
                endStream(data, off, length);
                break;
            }
            default: {
                encodeChunk(data, off, length);
            }
        }
    }

    /**
     * 编码并写入音频数据块，然后关闭输出流并释放解码器。
     *
     * @param buffer 音频数据缓冲区
     * @param offset 起始偏移量
     * @param size   数据大小
     * @throws Exception 处理异常
     */
    private void endStream(byte[] buffer, int offset, int size) throws Exception {
        // The last chunk is encoded with lastPkg=1 before the stream is closed, so whatever the
        // encoder emits for it still reaches the pipe. DecoderTask sends an empty array here.
        encodeAndWrite(buffer, offset, size, true);
        // Nulling the stream stops stop() from closing it a second time. Closing is skipped when
        // stop has already run.
        if (!closed && outputStream != null) {
            SpeechLog.debug(tag, "close  OutputStream " + AudioPhase.END);
            outputStream.close();
            outputStream = null;
        }
        releaseOpusDecoder();
    }

    /**
     * If the native destroy returns non-zero, the handle is kept, so a later call (for example
     * stop after END) tries again.
     */
    private synchronized void releaseOpusDecoder() {
        if (opusHandle != 0) {
            int result = SpeechEngineInit.destroyOpusDecoder(opusHandle);
            SpeechLog.info(tag, "realease " + sessionId + " opus handler result:" + result);
            if (result == 0)
                opusHandle = 0;
        }
    }

    private void encodeChunk(byte[] buffer, int offset, int size) throws Exception {
        encodeAndWrite(buffer, offset, size, false);
    }

    /**
     * 开始音频流处理，写入头部并提交读取音频流的任务。
     *
     * @param buffer 音频数据缓冲区
     * @param offset 起始偏移量
     * @param size   数据大小
     * @throws Exception 处理异常
     */
    private void beginStream(byte[] buffer, int offset, int size) throws Exception {
        // After an END closed and nulled the stream, a new BEGIN obtains a fresh output stream
        // from the same pipe.
        if (outputStream == null) {
            outputStream = bufferStream.getOutputStream();
        }
        // A failed header write is only logged; the feed task is still submitted and the chunk
        // still encoded.
        try {
            outputStream.write(getHeaderBytes(), 0, 4);
        } catch (IOException e) {
            SpeechLog.warn(tag, "" + e);
        }
        SpeechLog.info(tag, "status.begin." + sessionId);
        // This guard is needed because stop() sets the executor to null when it closes. The chunk
        // below is still encoded either way.
        if (!closed) {
            executor.submit(new StreamFeedTask(bufferStream));
            streamStarted = true;
        }
        encodeAndWrite(buffer, offset, size, false);
    }

    /**
     * 编码并写入音频数据块。
     *
     * @param buffer  音频数据缓冲区
     * @param offset  起始偏移量
     * @param size    数据大小
     * @param lastPkg 是否为最后一个数据包
     * @throws Exception 处理异常
     */
    private void encodeAndWrite(byte[] buffer, int offset, int size, boolean lastPkg) throws Exception {
        if (opusHandle == 0) {
            opusHandle = SpeechEngineInit.createOpusDecoder();
            SpeechLog.info(tag, "createOpusDecoder handler:" + opusHandle);
        }
        byte[] data;
        // The native call takes an array and a length but no offset, so a nonzero offset forces a
        // copy. For example, offset 320 and size 640 copy buffer[320..959] into a new 640-byte
        // array. With offset 0 the caller's array is passed as is.
        if (offset != 0) {
            data = new byte[size];
            System.arraycopy(buffer, offset, data, 0, size);
        } else {
            data = buffer;
        }
        int encodeSize = SpeechEngineInit.opusEncode(opusHandle, data, size, encodeBuffer, encodeBuffer.length, lastPkg ? 1 : 0);
        // A negative size is logged as an error and also falls through to the "not enough data"
        // log below. Zero means the encoder produced no bytes for this chunk. Only a positive
        // count is written.
        if (0 > encodeSize) {
            SpeechLog.error(tag, "opusEncode error:" + encodeSize);
        }
        if (encodeSize > 0) {
            outputStream.write(encodeBuffer, 0, encodeSize);
        } else {
            SpeechLog.info(tag, "not enough data opus!");
        }
    }

    /**
     * 停止音频编码器，关闭线程池。
     */
    @Override
    public final synchronized void stop() {
        // This runs once: onRelease, the executor shutdown and the release of a stream that no END
        // closed happen only on the first call, and later calls do nothing.
        if (!closed) {
            try {
                onRelease();

            } catch (Exception e) {
                SpeechLog.warnWithThrowable(tag, "asr decoder close", e);
            }
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    SpeechLog.warn(tag, "" + e);
                }
                outputStream = null;
            }
            releaseOpusDecoder();
            closed = true;
        }
    }

    /**
     * 检查解码器是否已关闭。
     *
     * @return 是否已关闭
     */
    @Override
    public final boolean isFinished() {
        // True only after stop has completed its first call.
        return closed;
    }

    /**
     * 处理输入流的方法，由子类实现。
     *
     * @param inputStream 输入流
     */
    protected abstract void onInputStream(InputStream inputStream);

    /**
     * 释放资源的方法，由子类实现。
     */
    protected abstract void onRelease();

    /**
     * A raw Callable; call delegates to runFeed, whose result is always null.
     */
    private class StreamFeedTask implements Callable {

        StreamPipe source;

        @Override
        public Object call() throws Exception {
            return runFeed();
        }

        StreamFeedTask(StreamPipe inputStream) {
            // A null pipe leaves source null, so runFeed passes null to onInputStream.
            if (inputStream != null) {
                source = inputStream;
            }
        }

        public Void runFeed() {
            if (source != null) {
                onInputStream(source.getInputStream());
            } else {
                onInputStream(null);
            }
            return null;
        }
    }
}
