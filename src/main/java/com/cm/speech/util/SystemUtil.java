package com.cm.speech.util;

import android.os.Process;

public class SystemUtil {

    /**
     * Mean power of the samples in dB, 0 for silence.
     */
    public static double getDecibel(short[] samples) {
        double sum = 0;
        for (short s : samples) {
            sum += s * s;
        }
        return sum == 0 ? 0 : 10 * Math.log10(sum / samples.length);
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }
}
