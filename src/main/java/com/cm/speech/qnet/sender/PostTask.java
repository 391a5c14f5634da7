/*
 * Streams queued audio chunks over a native Qnet connection from one worker thread and passes the
 * asynchronous responses and errors to a ResponseListener. The worker connects first, then takes
 * chunks from an unbounded blocking queue and sends each one, reconnecting when the handle has
 * been reset to 0. Native callbacks hand their work to a single-thread executor, so listener calls
 * run off the callback thread and in order. streamLock guards the current handle and the list of
 * older handles, which the worker, stop() and the executor all touch. start works at most once,
 * because stop clears the thread reference.
 */
package com.cm.speech.qnet.sender;

import com.cm.speech.asr.AsrErrorParser;
import com.cm.speech.http.RawResponse;
import com.cm.speech.http.StreamingQnet;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.qnet.bean.AudioChunk;
import com.cm.speech.qnet.bean.QnetReqBean;
import com.cm.speech.qnet.handler.ResponseListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class PostTask implements StreamEventListener, Runnable {

    /**
     * Shared by all instances so thread names count up: "PostTask #0", "PostTask #1", and so on.
     */
    private static final AtomicInteger threadNumber = new AtomicInteger();
    /**
     * volatile so the worker loop sees a stop() made on another thread.
     */
    private volatile boolean stopRequested = false;
    /**
     * Every create, send and close of a native handle happens while holding this lock.
     */
    private final Object streamLock = new Object();
    // 阻塞队列，
    private LinkedBlockingQueue<AudioChunk> taskQueue;

    private ExecutorService handlerExecutor;
    private ResponseListener listener;
    private QnetReqBean request;
    private StreamingQnet qnetClient;
    private int sentBytes = 0;
    /**
     * 0 means there is no open connection.
     */
    private long qnetHandle = 0;


    // 当QnetHandle（streamHandle）为null时会创建新连接，一般为首次创建连接，但是流传输数据时，
    // 如果返回连接直接关闭，则需要重新申请连接，此时上一次的流被还回给c++，但是没有被close释放。
    private final List<Long> oldHandles = new ArrayList<>();

    /**
     * Set to null by stop(), so a later start() does nothing.
     */
    private volatile Thread postThread;

    PostTask(QnetReqBean request, ResponseListener listener) {
        taskQueue = new LinkedBlockingQueue<>();
        handlerExecutor = Executors.newSingleThreadExecutor();
        qnetClient = new StreamingQnet(this);
        // The thread is created here but runs only after start().
        postThread = new Thread(this, "PostTask #" + threadNumber.getAndIncrement());

        this.request = request;
        this.listener = listener;
    }

    public void start() {
        if (postThread != null) {
            postThread.start();
        }
    }

    /**
     * put on this unbounded queue does not wait for space. If interrupted, the chunk is dropped
     * and logged.
     */
    public void enqueue(AudioChunk audioChunk) {
        try {
            taskQueue.put(audioChunk);
        } catch (InterruptedException e) {
            SpeechLog.warnThrowable("PostTask", e);
        }
    }

    // 一个工作线程中创建流，发送数据，异步接收回调。
    @Override
    public void run() {
        // If this fails, the listener gets onError and the loop still runs, so sendData tries to
        // connect again for the next chunk.
        createConnection();

        int lastSeqNum = 0;
        sentBytes = 0;

        // stop() interrupts the thread, so take throws, chunk stays null and the loop checks the
        // flag again.
        while (!stopRequested) {
            AudioChunk chunk = null;
            try {
                chunk = taskQueue.take();
            } catch (InterruptedException e) {
                //不做处理
            }

            if (chunk != null) {
                // The length is counted even if the send then fails.
                sentBytes += chunk.getLength();
                sendData(chunk.getSeqNum(), chunk.getData(), chunk.getLength());
                lastSeqNum = chunk.getSeqNum();
                // 这里可以进行手动的释放
                chunk.recycle();
            }
        }
        SpeechLog.info("PostTask", "qnet sid=" + request.getSid()
                + " send data total:" + sentBytes + " with lastIdx=" + lastSeqNum);
        // A connection made after stop() closed the handles, by a create or send already under
        // way, is closed here.
        synchronized (streamLock) {
            closeAllHandles();
        }
    }

    /**
     * Runs from run() and from sendData, which already holds streamLock; the lock is reentrant.
     * Create, setting the JNI env and a 15000 ms connect each throw IOException on failure. The
     * catch block then closes whatever handle was created and reports the error.
     */
    private void createConnection() {
        try {
            synchronized (streamLock) {
                String config = buildConfig();
                SpeechLog.info("PostTask", "qnet create config = " + config);
                // A non-zero handle is moved to oldHandles so it is still closed later instead of
                // being overwritten.
                if (qnetHandle != 0) {
                    SpeechLog.warn("PostTask", "the qnetHandler value before QnetCreate is:" + qnetHandle);
                    oldHandles.add(qnetHandle);
                }
                qnetHandle = StreamingQnet.QnetCreate(config);
                if (qnetHandle == 0) {
                    String error = AsrErrorParser.formatMessage(2,
                            AsrErrorParser.ErrorMessages.qnetCreateError + " #sid=" + request.getSid());
                    SpeechLog.error("PostTask", error);
                    throw new IOException(error);
                }
                if (!qnetClient.QnetSetJniEnv(qnetHandle)) {
                    String error = AsrErrorParser.formatMessage(2,
                            AsrErrorParser.ErrorMessages.qnetJniEnvError + " #sid=" + request.getSid());
                    SpeechLog.error("PostTask", error);
                    throw new IOException(error);
                }
                final int CONNECT_TIME = 15000;
                boolean connectSuccess = StreamingQnet.QnetConnect(qnetHandle, CONNECT_TIME);
                SpeechLog.info("PostTask", "qnetConnectId = " + StreamingQnet.QnetGetConnectionId(qnetHandle)
                        + " connectSuccess = " + connectSuccess);
                if (!connectSuccess) {

                    String error = AsrErrorParser.formatMessage(2,
                            AsrErrorParser.ErrorMessages.qnetConnectError + " #sid=" + request.getSid());
                    SpeechLog.error("PostTask", error);
                    throw new IOException(error);
                }
            }
        } catch (Exception e) {
            synchronized (streamLock) {
                closeAllHandles();
                listener.onError(e);
            }
        }
    }

    /**
     * Resets the handle to 0 so the next sendData reconnects. Call this only while holding
     * streamLock.
     */
    private void closeAllHandles() {
        closeHandle(qnetHandle);
        qnetHandle = 0;

        for (Long handle : oldHandles) {
            closeHandle(handle);
        }
        oldHandles.clear();
    }

    /**
     * Handle 0 is skipped. Exceptions are only logged, so closeAllHandles goes on to the remaining
     * handles.
     */
    private void closeHandle(long handle) {
        if (handle != 0) {
            try {
                SpeechLog.info("PostTask", "the qnetHandler " + handle
                        + " closed start,sid=" + request.getSid());
                StreamingQnet.QnetDisconnect(handle);
                StreamingQnet.QnetDestroy(handle);
            } catch (Exception e) {
                SpeechLog.warnThrowable("PostTask", e);
            }
        }
    }

    private String buildConfig() {

        return request.toJson();
    }

    /**
     * The flag is set before the interrupt so the woken worker leaves its loop. After shutdownNow,
     * execute calls from native callbacks are rejected, and those callbacks catch and log the
     * rejection.
     */
    void stop() {
        stopRequested = true;
        if (postThread != null) {
            postThread.interrupt();
            postThread = null;
        }

        if (taskQueue != null) {
            taskQueue.clear();
        }

        synchronized (streamLock) {
            closeAllHandles();
        }
        if (listener != null) {
            listener.reset();
        }
        handlerExecutor.shutdownNow();
    }

    /**
     * Reconnects lazily when the handle is 0, for example after a connection-closed callback. If
     * reconnecting fails, the handle stays 0 and this chunk is not sent. Example: seqNum 5 uses
     * QnetSendData, while seqNum 0 sends and closes.
     */
    void sendData(int seqNum, byte[] data, int len) {
        synchronized (streamLock) {
            try {
                if (qnetHandle == 0) {
                    createConnection();
                }
                if (qnetHandle != 0) {
                    int index;
                    // 非正序号表示最后一包，发送后关闭
                    if (seqNum > 0) {
                        index = StreamingQnet.QnetSendData(qnetHandle, data, len, 0);
                    } else {
                        index = StreamingQnet.QnetSendDataAndClose(qnetHandle, data, len, 0);
                    }
                    SpeechLog.info("PostTask", "send pkg." + request.getSid() + "." + seqNum + " index = " + index
                            + " size:" + len);
                }
            } catch (Exception e) {
                SpeechLog.warnThrowable("PostTask", e);
                listener.onError(e);
            }
        }
    }

    @Override
    public synchronized void onResponse(byte[] bytes, byte[] audioData, int length) {
        String text = "";
        if (bytes != null) {

            try {
                text = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SpeechLog.warnWithThrowable("PostTask", "parse data error", e);
            }
        }

        try {
            final RawResponse response = new RawResponse(text, audioData);

            handlerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    SpeechLog.info("PostTask", "result:" + response.getText());
                    if (listener != null) {
                        listener.onHttpResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            SpeechLog.warnThrowable("PostTask", e);
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onConnectionClosed(final int err) {
        SpeechLog.info("PostTask", "onConnectionClosedEvent BEGIN: err = " + err);
        try {
            handlerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (streamLock) {
                        closeAllHandles();
                        String error = AsrErrorParser.formatMessage(2,
                                AsrErrorParser.ErrorMessages.qnetClosedError + " #sid=" + request.getSid());
                        SpeechLog.error("PostTask", error);
                        listener.onError(new Exception(error));
                    }
                }
            });
        } catch (Exception e) {
            SpeechLog.warnThrowable("PostTask", e);
        } catch (Error error) {
            SpeechLog.errorThrowable("PostTask", error);
        }
        SpeechLog.info("PostTask", "onConnectionClosedEvent END");
    }

    @Override
    public void onBackendError(final int err) {
        SpeechLog.info("PostTask", "onBackendErrorEvent BEGIN: err = " + err);
        try {
            handlerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (streamLock) {
                        closeAllHandles();
                        String error = AsrErrorParser.formatMessage(2,
                                AsrErrorParser.ErrorMessages.qnetBackendError + " #sid=" + request.getSid());
                        SpeechLog.error("PostTask", error);
                        listener.onError(new Exception(error));
                    }
                }
            });
        } catch (Exception e) {
            SpeechLog.warnThrowable("PostTask", e);
        } catch (Error error) {
            SpeechLog.errorThrowable("PostTask", error);
        }
        SpeechLog.info("PostTask", "onBackendErrorEvent END");
    }
}
