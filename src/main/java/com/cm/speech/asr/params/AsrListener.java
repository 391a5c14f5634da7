/*
 * A Parcelable with no fields: writeToParcel writes nothing and CREATOR reads nothing, so each
 * unparcelled copy is a fresh empty instance.
 */
package com.cm.speech.asr.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recognition options passed through SpeechRecognizerBinder.setOptions. It carries no values.
 */
public class AsrListener implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AsrListener> CREATOR = new Creator<AsrListener>() {
        @Override
        public AsrListener createFromParcel(Parcel in) {
            // Nothing is read from in, to match the empty writeToParcel; a field added later must
            // be written and read in the same order in both.
            return new AsrListener();
        }

        @Override
        public AsrListener[] newArray(int size) {
            return new AsrListener[size];
        }
    };
}
