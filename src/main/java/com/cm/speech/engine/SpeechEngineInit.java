/*
 * Sets up the native speech engine in a fixed sequence. It frees any earlier native state, checks
 * the license file, loads default parameters, starts wakeup with the configured words and
 * resources, and then starts audio segmentation. Each step that fails reports a numeric type (1 to
 * 6) and a code through InitCallback, then returns. initialize does not check those outcomes, so
 * the later steps still run after an earlier failure.
 */
package com.cm.speech.engine;

import android.content.Context;

import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.asr.talkJni;
import com.cm.speech.log.SpeechLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * asr initialization.
 */

public class SpeechEngineInit extends talkJni {

    /**
     * type names the failing step (1 to 6). code carries the negative native result for types 4
     * and 6 and is 0 for the others.
     */
    public interface InitCallback {

        void onInitError(int type, int code);
    }

    /**
     * release runs first so a repeated initialize starts from freed native state. The only
     * exception that escapes comes from reading the license file.
     */
    public static void initialize(Context context, AsrBean asrBean,
                                  InitCallback initCallback) throws Exception {
        // need to free first
        release();

        verifyLicense(context, asrBean, initCallback);
        setDefaultParams();
        initWakeup(asrBean, initCallback);
        initAudioSeg(asrBean, initCallback);
    }

    /**
     * Turns VAD off before Free releases the rest of the native engine.
     */
    public static void release() {
        TalkDisableVad();
        Free();
        SpeechLog.info("TalkJni", "AsrReq TalkJni free!");
    }

    /**
     * Each call sets one native parameter by numeric id. The ids and values go to the native layer
     * unchanged.
     */
    private static void setDefaultParams() {
        setParam(1, 250);
        setParam(2, 1875);
        setParam(3, 10);
        setParam(4, 5);
        setParam(8, 0);
        setParam(9, 50);
        setParam(10, 1);
        setParam(11, 0);
        setParam(12, 0);
        setParam(13, 16000);
        setParam(14, 68);
        setParam(15, 0);
        setParam(16, 5);
        setParam(20, 32000);
        setParam(21, 1);
    }

    /**
     * Reads at most 2048 bytes in one read call, so a longer file is cut off. An empty file makes
     * read return -1, and that value is passed on as the length.
     */
    private static void verifyLicense(Context context, AsrBean asrBean,
                                      InitCallback initCallback) throws IOException {
        //check license
        byte[] licenseBuf = new byte[2048];
        String licenseFile = asrBean.getLicenseFile();
        SpeechLog.debug("TalkJni", "wakeup.license_file = " + licenseFile);

        // A null or empty path, or a path to no existing file, gives type 1.
        if (licenseFile == null || licenseFile.length() <= 0 || !new File(licenseFile).exists()) {
            // 1: license file missing
            initCallback.onInitError(1, 0);
            return;
        }
        FileInputStream licenseIn = new FileInputStream(licenseFile);
        int licenseLen = licenseIn.read(licenseBuf);
        licenseIn.close();

        // The 32-byte output buffer is discarded. Any negative result gives type 2.
        int rest = VerifyLicense(context, "orion", "cmcm", licenseBuf, licenseLen, new byte[32]);
        SpeechLog.debug("TalkJni", "VerifyLicense rest = " + rest);
        if (rest < 0) {
            // 2: license rejected
            initCallback.onInitError(2, 0);
        }
    }

    /**
     * Uses the update resource path if it is non-empty and exists; otherwise it falls back to the
     * default path, which is not checked.
     */
    private static void initWakeup(AsrBean asrBean, InitCallback initCallback) {
        //init wakeup res
        String wakeupResFile = asrBean.getWakeupResFileUpdate();
        if (wakeupResFile == null || wakeupResFile.length() <= 0 || !new File(wakeupResFile).exists()) {
            wakeupResFile = asrBean.getWakeUpResFile();
        }

        String wakeupWords = asrBean.getWakeUpWords();
        SpeechLog.debug("TalkJni", String.format("wakeupResFile = %s, wakeupWords = %s", wakeupResFile, wakeupWords));

        // Wakeup starts only when words are set; otherwise type 3. A negative init result gives
        // type 4 with that code; success resets wakeup state.
        if (wakeupWords != null && wakeupWords.length() > 0) {
            int rest = WakeUpInitial(wakeupWords, wakeupResFile, 1);
            SpeechLog.info("TalkJni", "WakeUpInitial = " + rest);
            if (rest < 0) {
                // 4: wakeup init failed
                initCallback.onInitError(4, rest);
                return;
            } else {
                WakeUpReset();
                SpeechLog.info("TalkJni", "WakeupInfo: " + GetWakeUpInfo());
            }
        } else {
            // 3: no wakeup words
            initCallback.onInitError(3, 0);
        }
    }

    /**
     * A missing VAD resource file gives type 5. A positive interval is applied before
     * AudioSegInitial, and a negative init result gives type 6 with the code.
     */
    private static void initAudioSeg(AsrBean asrBean, InitCallback initCallback) {
        // init audio seg res
        String vadResFile = asrBean.getVadResFile();
        if (!new File(vadResFile).exists()) {
            // 5: segment resource missing
            initCallback.onInitError(5, 0);
            return;
        }

        int vadInterval = asrBean.getVadInterval();
        if (vadInterval > 0) {
            setVadInterval(vadInterval);
        }

        int rest = AudioSegInitial(vadResFile, 0);
        SpeechLog.debug("TalkJni", "AudioSegInitial = " + rest);
        if (rest < 0) {
            // 6: segment init failed
            initCallback.onInitError(6, rest);
        }
    }

    //设置VAD_INTERVAL参数(单位ms)
    private static void setVadInterval(int millsecond) {
        // Milliseconds become 10 ms units by integer division: 250 gives 25, 255 also gives 25,
        // and 5 gives 0. The native return value is multiplied by 10 again for the log.
        int vadInterval = millsecond / 10;
        vadInterval = AudioSegSetVADInterval(vadInterval);
        SpeechLog.debug("TalkJni", "last vadInterval= " + (vadInterval * 10)
                + ",setVadInterval millisecond = " + millsecond);
    }
}
