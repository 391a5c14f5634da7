/*
 * Keeps a bounded byte queue in one fixed array, guarded by this object's lock. Writers copy bytes
 * in through put and wait() while the array is full. Readers copy bytes out through take, which
 * calls notifyAll() so waiting writers run again. closePipe marks the end of data and also wakes
 * writers, which then throw. Bytes still buffered when the pipe is closed or reopened are kept and
 * read in order.
 */
package com.cm.speech.asr;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * In-memory byte pipe over a ring buffer. Reads never wait: they return 0 while the pipe is empty
 * and open, and -1 once it is closed and drained. Writes wait for room. Taking a new output
 * stream opens the pipe again.
 */
public class StreamPipe {

    private final byte[] buffer;
    private final String tag;
    /**
     * readPos is the index of the oldest unread byte and size is the count of unread bytes, from 0
     * to capacity; the write position is derived from the two and never stored.
     */
    private int readPos;
    private int size;
    private boolean closed;

    public StreamPipe(int capacity, String tag) {
        this.buffer = new byte[capacity];
        this.tag = tag;
    }

    public synchronized OutputStream getOutputStream() {
        // Clearing the flag under the lock lets a drained reader go from -1 back to 0, and writes
        // after this are queued behind any unread bytes.
        closed = false;
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                put(b, off, len);
            }

            @Override
            public void close() {
                closePipe();
            }
        };
    }

    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                int n;
                // take gives 0 for an open, empty pipe, so this single-byte read polls every 10 ms
                // until a byte or end of stream arrives; the array read returns that 0 at once.
                while ((n = take(one, 0, 1)) == 0) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                // Masking keeps a data byte of 0xFF as 255, apart from the -1 that means end of
                // stream.
                return n < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                return take(b, off, len);
            }
        };
    }

    private synchronized void put(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            // The flag is checked on every pass, so a writer woken from a full pipe by closePipe
            // throws; bytes it copied on earlier passes stay in the buffer.
            if (closed) {
                throw new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.cycleBufferClosedError + " " + tag));
            }
            if (size == buffer.length) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                // Loop back after waking so both the closed flag and the free space are checked
                // again.
                continue;
            }
            int writePos = (readPos + size) % buffer.length;
            // Each copy stops at the array end or at the free space. For example, with capacity 8,
            // readPos 6 and size 1, writePos is 7 and n is min(len, 7, 1) = 1; the next pass
            // writes from index 0.
            int n = Math.min(len, Math.min(buffer.length - size, buffer.length - writePos));
            System.arraycopy(b, off, buffer, writePos, n);
            size += n;
            off += n;
            len -= n;
        }
    }

    private synchronized int take(byte[] b, int off, int len) {
        if (size == 0) {
            // Bytes written before the close are still returned first; -1 comes only once they are
            // drained.
            return closed ? -1 : 0;
        }
        // Only the run up to the array end is copied, so one read can return less than is
        // buffered. With capacity 8, readPos 6 and size 4, n is min(len, 4, 2) = 2.
        int n = Math.min(len, Math.min(size, buffer.length - readPos));
        System.arraycopy(buffer, readPos, b, off, n);
        readPos = (readPos + n) % buffer.length;
        size -= n;
        // Wakes writers waiting in put for free space.
        notifyAll();
        return n;
    }

    private synchronized void closePipe() {
        closed = true;
        notifyAll();
    }
}
