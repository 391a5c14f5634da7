/*
 * Services a diagnosis needs from its host: audio path switching, silencing live audio, the last
 * record time and the app context.
 */
package com.cm.speech.detect;

import android.content.Context;

import com.cm.speech.audio2.AudioPathSwitcher;

public interface DiagnoseHost {

    AudioPathSwitcher getAudioPathSwitcher();

    void setSilenceEnabled(boolean enabled);

    long getRecordTime();

    Context getAppContext();
}
