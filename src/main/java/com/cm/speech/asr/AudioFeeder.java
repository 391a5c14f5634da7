/*
 * Binder interface whose one call takes PCM bytes and a length and returns an int.
 */
package com.cm.speech.asr;

import android.os.IInterface;
import android.os.RemoteException;

public interface AudioFeeder extends IInterface {

    public abstract int feed(byte[] pcm, int length)
            throws RemoteException;
}
