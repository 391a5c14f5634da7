/*
 * Holds the speech engine's settings (sample rate, wake-up and VAD resource paths, audio channel,
 * packet interval, server addresses, TTS parameters, timeouts) as plain mutable fields with
 * getters and setters. IntentParser fills instances from Intent extras, clone makes field-by-field
 * copies, and the class crosses processes as a Parcelable whose writeToParcel and Parcel
 * constructor handle the same twenty-one fields in the same order. No setter checks its value, and
 * any field that is never set keeps the Java default of 0, false or null.
 */
package com.cm.speech.asr.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cm.speech.engine.ResultCallback;

public class AsrBean implements Parcelable,Cloneable {
    /**
     * 采样率
     */
    private int sampleRate;
    /**
     * 唤醒词设定
     */
    private String wakeUpWords;
    /**
     * 唤醒资源文件
     */
    private String wakeUpResFile;
    /**
     * 鉴权资源文件
     */
    private String licenseFile;
    /**
     * VAD资源文件
     */
    private String vadResFile;
    /**
     * 更新 so 文件的路径
     */
    private String soUpdatePath;
    /**
     * 更新 唤醒资源文件
     */
    private String wakeupResFileUpdate;

    /**
     * 原始音频声道
     */
    private boolean channelStereo;
    /**
     * 原始音频声道2
     */
    private int channel;

    /**
     * 音频发送间隔时间 ,ms
     */
    private int packageLenMills;

    /**
     * 唤醒URL
     */
    private String wakeupUrl;
    private String pid;
    /**
     * http-url 接口路由
     */
    private String url;
    /**
     * 识别协议
     */
    private String protocol;

    public String getTtsParams() {
        return ttsParams;
    }

    /**
     * TTS 参数
     */
    public void setTtsParams(String ttsParams) {
        this.ttsParams = ttsParams;
    }

    /**
     * Declared after its accessors, but position in the class does not matter for parceling: it is
     * the fifteenth value in writeToParcel and is read back at the same position.
     */
    private String ttsParams;

    /**
     * 唤醒socket 重试次数
     */
    private int wakeupSocketRetryCount;
    /**
     * 唤醒socket 地址
     */
    private String wakeupSocketAddress;
    /**
     * vad 帧时间间隔，ms
     */
    private int vadInterval;
    /**
     * 是否播放音量变化通知
     */
    private boolean volumeChange;

    /**
     * 云端识别结果是否回调
     */
    private boolean resultEnabled;

    /**
     * 默认识别超时时间
     */
    private int recognizeTimeOut;

    public int getRecognizeTimeOut() {
        return recognizeTimeOut;
    }

    /**
     * 设置默认识别超时时间
     */
    public void setRecognizeTimeOut(int recognizeTimeOut) {
        this.recognizeTimeOut = recognizeTimeOut;
    }

    /**
     * Nothing sets a listener on these settings, so this is always null.
     */
    public ResultCallback getErrorListener() {
        return null;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getWakeUpWords() {
        return wakeUpWords;
    }

    public void setWakeUpWords(String wakeUpWords) {
        this.wakeUpWords = wakeUpWords;
    }

    public String getWakeUpResFile() {
        return wakeUpResFile;
    }

    public void setWakeUpResFile(String wakeUpResFile) {
        this.wakeUpResFile = wakeUpResFile;
    }

    public String getLicenseFile() {
        return licenseFile;
    }

    public void setLicenseFile(String licenseFile) {
        this.licenseFile = licenseFile;
    }

    public String getVadResFile() {
        return vadResFile;
    }

    public void setVadResFile(String vadResFile) {
        this.vadResFile = vadResFile;
    }

    public String getSoUpdatePath() {
        return soUpdatePath;
    }

    public void setSoUpdatePath(String soUpdatePath) {
        this.soUpdatePath = soUpdatePath;
    }

    public String getWakeupResFileUpdate() {
        return wakeupResFileUpdate;
    }

    public void setWakeupResFileUpdate(String wakeupResFileUpdate) {
        this.wakeupResFileUpdate = wakeupResFileUpdate;
    }

    public boolean isChannelStereo() {
        return channelStereo;
    }

    public void setChannelStereo(boolean channelStereo) {
        this.channelStereo = channelStereo;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPackageLenMills() {
        return packageLenMills;
    }

    public void setPackageLenMills(int packageLenMills) {
        this.packageLenMills = packageLenMills;
    }

    public String getWakeupUrl() {
        return wakeupUrl;
    }

    public void setWakeupUrl(String wakeupUrl) {
        this.wakeupUrl = wakeupUrl;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * There is no getter, so the value leaves the object only through writeToParcel and toString.
     */
    public void setWakeupSocketRetryCount(int wakeupSocketRetryCount) {
        this.wakeupSocketRetryCount = wakeupSocketRetryCount;
    }

    public void setWakeupSocketAddress(String wakeupSocketAddress) {
        this.wakeupSocketAddress = wakeupSocketAddress;
    }

    public int getVadInterval() {
        return vadInterval;
    }

    public void setVadInterval(int vadInterval) {
        this.vadInterval = vadInterval;
    }

    public boolean isVolumeChange() {
        return volumeChange;
    }

    public void setVolumeChange(boolean volumeChange) {
        this.volumeChange = volumeChange;
    }

    public boolean isResultEnabled() {
        return resultEnabled;
    }

    /**
     * 设置云端识别结果是否回调
     */
    public void setResultEnabled(boolean resultEnabled) {
        this.resultEnabled = resultEnabled;
    }

    /**
     * super.clone copies every field, and all fields are primitives or immutable Strings, so the
     * copy does not share mutable state with the source. Because the class implements Cloneable
     * the catch branch is not expected to run; if it did, null would be returned.
     */
    @Override
    public Object clone() {
        AsrBean asrBean = null;
        try {
            asrBean = (AsrBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return asrBean;
    }

    @Override
    public String toString() {
        // Labels sampleRate as "sample", the same name IntentParser reads it from. Numbers and
        // booleans are quoted like strings.
        return "AsrBean{" +
                "sample='" + sampleRate + '\'' +
                ", wakeUpWords='" + wakeUpWords + '\'' +
                ", wakeUpResFile='" + wakeUpResFile + '\'' +
                ", licenseFile='" + licenseFile + '\'' +
                ", vadResFile='" + vadResFile + '\'' +
                ", soUpdatePath='" + soUpdatePath + '\'' +
                ", wakeupResFileUpdate='" + wakeupResFileUpdate + '\'' +
                ", channelStereo='" + channelStereo + '\'' +
                ", channel='" + channel + '\'' +
                ", packageLenMills='" + packageLenMills + '\'' +
                ", wakeupUrl='" + wakeupUrl + '\'' +
                ", pid='" + pid + '\'' +
                ", url='" + url + '\'' +
                ", protocol='" + protocol + '\'' +
                ", ttsParams='" + ttsParams + '\'' +
                ", wakeupSocketRetryCount='" + wakeupSocketRetryCount + '\'' +
                ", wakeupSocketAddress='" + wakeupSocketAddress + '\'' +
                ", vadInterval='" + vadInterval + '\'' +
                ", volumeChange='" + volumeChange + '\'' +
                '}';
    }

    /**
     * Android uses this to rebuild an AsrBean from a Parcel; createFromParcel and newArray only
     * delegate to fromParcel and arrayOf, which call the Parcel constructor and allocate an array
     * of nulls.
     */
    public static final Creator<AsrBean> CREATOR = new Creator<AsrBean>() {
        public AsrBean createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        public AsrBean[] newArray(int size) {
            return arrayOf(size);
        }

        public AsrBean fromParcel(Parcel parcel) {
            return new AsrBean(parcel);
        }

        public AsrBean[] arrayOf(int size) {
            return new AsrBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleRate);
        dest.writeString(wakeUpWords);
        dest.writeString(wakeUpResFile);
        dest.writeString(licenseFile);
        dest.writeString(vadResFile);
        dest.writeString(soUpdatePath);
        dest.writeString(wakeupResFileUpdate);
        dest.writeByte(channelStereo ? (byte) 1 : (byte) 0);
        dest.writeInt(channel);
        dest.writeInt(packageLenMills);
        dest.writeString(wakeupUrl);
        dest.writeString(pid);
        dest.writeString(url);
        dest.writeString(protocol);
        dest.writeString(ttsParams);
        dest.writeInt(wakeupSocketRetryCount);
        dest.writeString(wakeupSocketAddress);
        dest.writeInt(vadInterval);
        dest.writeByte(volumeChange ? (byte) 1 : (byte) 0);
        dest.writeByte(resultEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(recognizeTimeOut);
    }

    /**
     * Mirrors writeToParcel value by value; a byte is read back as true for any non-zero value, so
     * a written 1 gives true and 0 gives false.
     */
    protected AsrBean(Parcel in) {
        this.sampleRate = in.readInt();
        this.wakeUpWords = in.readString();
        this.wakeUpResFile = in.readString();
        this.licenseFile = in.readString();
        this.vadResFile = in.readString();
        this.soUpdatePath = in.readString();
        this.wakeupResFileUpdate = in.readString();
        this.channelStereo = in.readByte() != 0;
        this.channel = in.readInt();
        this.packageLenMills = in.readInt();
        this.wakeupUrl = in.readString();
        this.pid = in.readString();
        this.url = in.readString();
        this.protocol = in.readString();
        this.ttsParams = in.readString();
        this.wakeupSocketRetryCount =in.readInt();
        this.wakeupSocketAddress = in.readString();
        this.vadInterval = in.readInt();
        this.volumeChange=in.readByte()!=0;
        this.resultEnabled=in.readByte()!=0;
        this.recognizeTimeOut=in.readInt();
    }

    /**
     * Used by IntentParser before it copies extras in; every field starts at 0, false or null.
     */
    public AsrBean() {
    }
}
