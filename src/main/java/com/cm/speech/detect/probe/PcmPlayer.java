/*
 * Plays an asset as raw 16 kHz, mono, 16-bit PCM through a streaming AudioTrack, calling onPrePlay
 * before playback and onPlayComplete after it. start blocks the calling thread for the whole
 * playback. release stops and frees the track; after that, start only calls onPrePlay.
 */
package com.cm.speech.detect.probe;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.cm.speech.log.SpeechLog;

import java.io.IOException;
import java.io.InputStream;

public class PcmPlayer {

    private PlayerCallback listener;
    private AudioTrack track;
    private Context context;

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public PcmPlayer(Context context) {
        this.context = context;
        initTrack();
    }

    private void initTrack() {
        // With a null context no track is created, so start only calls onPrePlay.
        if (context != null) {
            // The smallest buffer that AudioTrack accepts for this format becomes the track's
            // buffer size.
            int bufsize = AudioTrack.getMinBufferSize(16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufsize, AudioTrack.MODE_STREAM);
        }
    }

    private InputStream openPcmStream() {
        if (context != null) {
            AssetManager assets = context.getAssets();
            try {
                // The asset's bytes are written to the track unchanged, with no header parsing.
                return assets.open("wakeup_mp3.gif");
            } catch (IOException e) {
                e.printStackTrace();
                SpeechLog.info("DetectionPlayer", "auido service getMp3Stream is null");
            }
        }
        return null;
    }

    public void start() {
        if (listener != null) {
            SpeechLog.info("DetectionPlayer", "prePlayer start");
            listener.onPrePlay();
        }
        if (track != null) {
            SpeechLog.info("DetectionPlayer", "DetectionPlayer start");
            playStream();
        }
    }


    /**
     * Blocks the caller until the whole stream is written. An IOException, or an asset that cannot
     * be opened, skips onPlayComplete, but an opened stream is still closed.
     */
    private void playStream() {
        final InputStream stream = openPcmStream();
        if (stream == null) {
            return;
        }
        try {
            track.play();
            // Each 1024-byte chunk holds 512 16-bit samples, which is 32 ms of audio at 16000 Hz.
            byte[] pcm = new byte[1024];
            int read;
            // read may return fewer bytes than the buffer holds, so only the bytes actually read
            // are written.
            while ((read = stream.read(pcm)) != -1) {
                track.write(pcm, 0, read);
                track.flush();
            }
            track.stop();
            if (listener != null) {
                SpeechLog.info("DetectionPlayer", "onCompletion start");
                listener.onPlayComplete();
            }
        } catch (IOException ex) {
            Log.w("DetectionPlayer", "playPcm error = " + ex.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void release() {
        try {
            // A second release, or one with no track, throws on the null track, and that exception
            // is swallowed.
            track.stop();
            track.release();
            track = null;
            SpeechLog.info("DetectionPlayer", "release");
        } catch (Exception e) {
            //ignore
        }
    }

    public interface PlayerCallback {
        void onPrePlay();

        void onPlayComplete();
    }
}
