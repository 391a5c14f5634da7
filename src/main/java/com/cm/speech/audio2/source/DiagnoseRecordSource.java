/*
 * Supplies simulated PCM for the wake-up model self-check by reading a bundled asset stream opened
 * once in the constructor. readPcm fills a caller's buffer as InputStream.read does and returns -1
 * when there is no stream, the asset is used up or a read fails. close releases the stream and
 * then notifies the callback if one was given.
 */
package com.cm.speech.audio2.source;

import android.content.Context;
import android.content.res.AssetManager;

import com.cm.speech.log.SpeechLog;

import java.io.IOException;
import java.io.InputStream;

//唤醒模型自检时，从 assets 中读取模拟的 pcm 数据。
public class DiagnoseRecordSource {

    private InputStream pcmStream;
    private DiagnoseCallback callback;

    public DiagnoseRecordSource(Context context, DiagnoseCallback callback) {
        this.callback = callback;
        pcmStream = openPcmStream(context);
    }

    /**
     * Returns null when the context is null, it has no asset manager, or the asset can't be
     * opened; readPcm then always returns -1.
     */
    private InputStream openPcmStream(Context context) {
        AssetManager mgr;
        if(context!=null){
            mgr = context.getAssets();
        }else{
            SpeechLog.debug("DiagnoseRecordSource", "auido service initWakeUpPcmStream is null");
            return null;
        }
        if (mgr == null) {
            return null;
        }
        try {
            SpeechLog.debug("DiagnoseRecordSource", "auido service initWakeUpPcmStream");
            return mgr.open("wakeup_pcm.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        SpeechLog.debug("DiagnoseRecordSource", "auido service initWakeUpPcmStream is null");
        return null;
    }

    public int readPcm(byte[] buffer) {
        if (pcmStream != null) {
            try {
                // May fill fewer bytes than buffer.length, so callers must use the returned count.
                return pcmStream.read(buffer, 0, buffer.length);
            } catch (IOException e) {
                SpeechLog.warnThrowable("DiagnoseRecordSource", e);
            }
        }
        return -1;
    }

    public void close() {
        if (pcmStream != null) {
            try {
                pcmStream.close();
                // Clearing the field makes later reads return -1 and a repeated close skip the
                // stream; if close throws, the field stays set.
                pcmStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(callback!=null){
            callback.onClosed();
        }
    }
}
