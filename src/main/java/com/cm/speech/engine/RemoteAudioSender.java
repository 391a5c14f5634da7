/*
 * Forwards each audio byte array, with its full length, to an AudioFeeder. Nothing is sent while
 * no feeder is set, and a RemoteException from the feed call is only printed.
 */
package com.cm.speech.engine;

import android.os.RemoteException;

import com.cm.speech.asr.AudioFeeder;

public class RemoteAudioSender {

    private AudioFeeder remoteService;

    public void send(byte[] data) {
        if (remoteService != null) {
            try {
                remoteService.feed(data, data.length);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
