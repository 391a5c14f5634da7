/*
 * Declares the single settings call and a Stub that a service extends to offer it through a
 * Binder.
 */
package com.android.inputmethod.latin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The keyboard's settings as its bound service offers them.
 */
public interface LatinSettings extends IInterface {

    void setFirstLayoutSelected(boolean selected) throws RemoteException;

    abstract class Stub extends Binder implements LatinSettings {

        private static final String DESCRIPTOR = "com.android.inputmethod.latin.LatinSettings";

        public Stub() {
            // Registers this Stub under DESCRIPTOR so queryLocalInterface can find it.
            attachInterface(this, DESCRIPTOR);
        }

        public static LatinSettings asInterface(IBinder binder) {
            // Null for a null binder, and also for a binder from another process, since
            // queryLocalInterface finds only local objects and no proxy is built here.
            return binder == null ? null : (LatinSettings) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
