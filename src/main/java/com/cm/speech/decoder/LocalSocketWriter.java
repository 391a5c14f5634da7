/*
 * Sends byte buffers to a connected Android LocalSocket away from the caller's thread. Each
 * writeWithTimeout call queues one write on a single-thread executor, so writes happen in call
 * order. The connection is checked before queuing and again inside the task, because it may drop
 * in between. Write failures are only printed.
 */
package com.cm.speech.decoder;

import android.net.LocalSocket;

import com.cm.speech.log.SpeechLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地 Socket 写入器，用于将数据写入本地 Socket
 */
public class LocalSocketWriter {

    private ExecutorService executor; // 用于异步写操作的线程池
    private LocalSocket socket;
    private OutputStream outputStream;

    /**
     * @param socket 已连接的本地 Socket，写操作在单独的线程中执行
     */
    public LocalSocketWriter(LocalSocket socket) throws IOException {
        this.socket = socket;
        this.outputStream = socket.getOutputStream();
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 在执行OutputStream.write()方法之前，先检查socket是否已连接，如果未连接则返回，不提交任务。
     *
     * @param buffer  要写入的数据缓冲区
     * @param timeout 超时时间
     */
    public void writeWithTimeout(byte[] buffer, final int timeout) {
        // When the socket is not connected, the buffer is dropped without any signal to the
        // caller.
        if (!isConnected()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (socket != null && socket.isConnected()) {
                    try {
                        SpeechLog.info("SocketLocationEntity", "switchDetectMode");
                        if (null != outputStream) {
                            outputStream.write(buffer);
                        }
                        // Set after the write, so the timeout, in milliseconds, governs later
                        // blocking operations on the socket, not this write.
                        socket.setSoTimeout(timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean isConnected() {
        return null != socket && socket.isConnected();
    }
}
