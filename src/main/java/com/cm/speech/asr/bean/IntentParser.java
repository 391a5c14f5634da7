/*
 * Builds an AsrBean from an Intent's extras, copying each known key into the matching setter. It
 * returns null when the Intent or its extras Bundle is absent; otherwise it returns a new bean in
 * which keys missing from the Bundle leave the field at its default.
 */
package com.cm.speech.asr.bean;

import android.content.Intent;
import android.os.Bundle;

public class IntentParser {

    /**
     * Each key is checked with containsKey first, so an absent key leaves the bean's default
     * untouched. A key present with a value of another type makes the Bundle getter return its own
     * default (0, false or null) instead. resultEnabled is not read here, so it stays false.
     */
    public static AsrBean fromIntent(Intent in){
        // A null Bundle means there is nothing to copy, so null is returned rather than an empty
        // bean; callers must handle that.
        if (in == null||in.getExtras()==null) {
            return null;
        }
        AsrBean asrBean = new AsrBean();
        Bundle extras = in.getExtras();
        // The key "sample" fills sampleRate.
        if (extras.containsKey("sample")) {
            asrBean.setSampleRate(extras.getInt("sample"));
        }
        if(extras.containsKey("wakeup_words")){
            asrBean.setWakeUpWords(extras.getString("wakeup_words"));
        }
        if(extras.containsKey("wakeup_res_file")){
            asrBean.setWakeUpResFile(extras.getString("wakeup_res_file"));
        }
        if(extras.containsKey("license_file")){
            asrBean.setLicenseFile(extras.getString("license_file"));
        }
        if(extras.containsKey("vad_res_file")){
            asrBean.setVadResFile(extras.getString("vad_res_file"));
        }
        if(extras.containsKey("so_update_path")){
            asrBean.setSoUpdatePath(extras.getString("so_update_path"));
        }
        if(extras.containsKey("wakeup_res_file_update")){
            asrBean.setWakeupResFileUpdate(extras.getString("wakeup_res_file_update"));
        }
        if(extras.containsKey("channel_stereo")){
            asrBean.setChannelStereo(extras.getBoolean("channel_stereo"));
        }
        // "audio_channel" fills channel independently of "channel_stereo"; nothing here keeps the
        // two consistent.
        if(extras.containsKey("audio_channel")){
            asrBean.setChannel(extras.getInt("audio_channel"));
        }
        if(extras.containsKey("package_len_mills")){
            asrBean.setPackageLenMills(extras.getInt("package_len_mills"));
        }
        if(extras.containsKey("wakeup_url")){
            asrBean.setWakeupUrl(extras.getString("wakeup_url"));
        }
        if(extras.containsKey("pid")){
            asrBean.setPid(extras.getString("pid"));
        }
        if(extras.containsKey("url")){
            asrBean.setUrl(extras.getString("url"));
        }
        if(extras.containsKey("protocol")){
            asrBean.setProtocol(extras.getString("protocol"));
        }
        // The singular key "tts_param" feeds the ttsParams field.
        if(extras.containsKey("tts_param")){
            asrBean.setTtsParams(extras.getString("tts_param"));
        }
        // "socket_retry_count" and "socket_address" fill the wake-up socket fields.
        if(extras.containsKey("socket_retry_count")){
            asrBean.setWakeupSocketRetryCount(extras.getInt("socket_retry_count"));
        }
        if(extras.containsKey("socket_address")){
            asrBean.setWakeupSocketAddress(extras.getString("socket_address"));
        }
        if(extras.containsKey("vad_interval")){
            asrBean.setVadInterval(extras.getInt("vad_interval"));
        }
        if(extras.containsKey("volume_change")){
            asrBean.setVolumeChange(extras.getBoolean("volume_change"));
        }
        if(extras.containsKey("recognize_time_out")){
            asrBean.setRecognizeTimeOut(extras.getInt("recognize_time_out"));
        }
        return asrBean;
    }
}
