/*
 * Writes detection audio to a file on its own HandlerThread, so file I/O stays off the caller's
 * thread. playPcm starts the thread if needed, resets the byte count, sets the detecting flag and
 * posts message 0 with the path. writeAudio posts message 1 with a buffer and its valid length,
 * and stop clears the flag and posts message -1 to close the file. All messages pass through one
 * looper, so opening, writing and closing run in the order they were posted, and the stream is
 * used only on that thread.
 */
package com.cm.speech.audio2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.cm.speech.detect.probe.DetectControl;
import com.cm.speech.log.SpeechLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在后台线程中把检测音频写入文件
 */
public class DetectRecorder implements DetectControl {

    private static final String TAG = "a";
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Written and read from caller threads; volatile makes a stop on one thread visible to
     * writeAudio on another.
     */
    private volatile boolean detecting = false;
    /**
     * Counts the full array length of every buffer accepted since the last playPcm, not msg.arg1.
     */
    private int writtenBytes = 0;

    private void startWorkThread() {
        HandlerThread thread =  createThread();
        initHandler(thread);
    }

    private HandlerThread createThread() {
        handlerThread = new HandlerThread("detect_record_thread");
        handlerThread.start();
        return handlerThread;
    }

    private void initHandler(final HandlerThread thread) {
        handler = new Handler(thread.getLooper()) {

            // Touched only from handleMessage, so it needs no locking.
            private FileOutputStream fileStream;

            @Override
            public void handleMessage(Message msg) {
                // Any message that isn't a byte[] write or a String open, including the -1 sent by
                // stop, closes the file.
                if (msg.what ==1&& msg.obj instanceof byte[]) {
                    writeBytes((byte[])msg.obj, msg.arg1);
                } else if( msg.what == 0
                        &&  msg.obj instanceof String){
                    openFile((String) msg.obj);
                }else{
                    closeFile();
                }
            }

            // Only the first max bytes are written, and each chunk is flushed at once; chunks that
            // arrive while no file is open are dropped.
            private void writeBytes(byte[] data,int max){
                try {
                    if(fileStream!=null){
                        fileStream.write(data, 0, max);
                        fileStream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            private void openFile(String filePath){
                // A file still open from an earlier playPcm is closed before the new one replaces it.
                closeFile();
                try {
                    createFile(filePath);
                    // FileOutputStream truncates an existing file, so each playPcm starts the file
                    // from empty.
                    fileStream = new FileOutputStream(filePath);
                    SpeechLog.info(TAG, "DetectThread  init "+filePath);
                } catch (FileNotFoundException e) {
                    SpeechLog.error(TAG, "DetectThread  error  = "+e.getMessage());
                    e.printStackTrace();
                    return;
                }
            }

            private void closeFile(){
                if(fileStream!=null){
                    try {
                        fileStream.close();
                        SpeechLog.info(TAG, "DetectThread  close ");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Creates missing parent directories, then an empty file for a path ending in ".pcm";
            // any other path is made into a directory, and opening a stream on it then fails and
            // is logged.
            private void createFile(String savePath) {
                try {
                    File file = new File(savePath);
                    if (!file.exists()) {
                        // For a bare file name getParentFile returns null; the resulting exception
                        // is caught below and only logged.
                        if (!file.getParentFile().exists()) {
                            boolean mkdirs = file.getParentFile().mkdirs();
                            SpeechLog.info(TAG, file.getParentFile() + "|mkdirs:" + mkdirs);
                        }
                        if (savePath.endsWith(".pcm")) {
                            boolean created = file.createNewFile();
                            SpeechLog.info(TAG, file + "|createNewFile:" + created);
                        } else {
                            boolean mkdir = file.mkdir();
                            SpeechLog.info(TAG, file + "|mkdir:" + mkdir);
                        }
                    }
                } catch (Exception e) {
                    SpeechLog.error(TAG, savePath + " creat file fail:" + e.getMessage());
                }
            }
        };
    }

    public void writeAudio( byte[] audioData, int max) {
        if (detecting && handler!=null) {
            // 文件最多写入 2MB
            if (2097152 >= writtenBytes) {
                Message msg = Message.obtain(handler, 1);
                msg.arg1 = max;
                msg.obj = audioData;
                handler.sendMessage(msg);
            } else {
                // stop clears detecting, so later calls skip this block entirely until the next
                // playPcm.
                stop();
            }
            writtenBytes += audioData.length;
        }
    }

    @Override
    public void playPcm(String path){
        if(TextUtils.isEmpty(path))
            return;
        // A thread whose looper was quit by release is no longer alive, so a new thread and
        // handler replace it here.
        if (handlerThread == null || !handlerThread.isAlive()) {
            startWorkThread();
        }
        // Reset before detecting is set, so the new file gets the full 2 MB.
        writtenBytes = 0;
        detecting = true;
        sendFilePath(path);
        SpeechLog.info(TAG, "Audio  startRecorder detectionFlag = " + detecting);
    }

    @Override
    public void stop() {
        detecting = false;
        // Once the thread has died, no close message can be delivered, so the method only logs and
        // returns.
        if (handlerThread!=null&&!handlerThread.isAlive()) {
            SpeechLog.info(TAG, "stopRecorder .isAlive() = " + handlerThread.isAlive());
            return;
        }
        if(handler!=null){
            // The empty String object doesn't matter: what -1 falls through to the close branch.
            handler.sendMessage(Message.obtain(handler,-1,""));
        }
        SpeechLog.info(TAG, "Audio  stopRecorder detectionFlag = " + detecting);
    }

    @Override
    public void release() {
        if(handler!=null){
            // Looper.quit drops any messages still queued and ends the thread; the next playPcm
            // builds a new one.
            handler.getLooper().quit();
        }
    }

    private void sendFilePath(String path){
        if(handler!=null){
            handler.sendMessage(Message.obtain(handler, 0, path));
        }
    }
}
