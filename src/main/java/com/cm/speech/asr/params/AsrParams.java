/*
 * Holds recognition server settings (host, two qnet URLs, user parameters, engine type, open id,
 * debug flag) and exposes them through the AsrCallback interface. It is also Parcelable so it can
 * cross process boundaries. writeToParcel and the Parcel constructor handle the same eight values
 * in the same order, and isSecure returns false whatever the fields hold.
 */
package com.cm.speech.asr.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.cm.speech.asr.AsrCallback;

/**
 * 语音识别配置参数
 */

public class AsrParams implements AsrCallback, Parcelable {

    private String host;
    private String qnetUrl;
    private String qnetH2Url;
    private String userParams;
    private String engineType;
    private int sessionTimeout;
    private boolean debugApk;

    private String openId;

    public AsrParams(){
    }

    public boolean isDebugApk() {
        return debugApk;
    }

    public void setDebugApk(boolean debugApk) {
        this.debugApk = debugApk;
    }

    @Override
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getQnetUrl() {
        return qnetUrl;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns the same field as getQnetUrl, without going through the AsrCallback interface.
     */
    public String getQnetUrlValue() {
        return qnetUrl;
    }

    public void setQnetUrl(String qnetUrl) {

        this.qnetUrl = qnetUrl;
    }

    @Override
    public String getUserParams() {
        return userParams;
    }

    /**
     * Fixed at false; no field affects it.
     */
    @Override
    public boolean isSecure() {
        return false;
    }

    public void setUserParams(String userParams) {
        this.userParams = userParams;
    }

    @Override
    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    @Override
    public String getQnetH2Url() {
        return qnetH2Url;
    }

    public void setQnetH2Url(String qnetH2Url) {
        this.qnetH2Url = qnetH2Url;
    }



    @Override
    public String toString() {
        return "AsrParams{" +
                "mHost='" + host + '\'' +
                ", mQnetUrl='" + qnetUrl + '\'' +
                ", mQnetH2Url='" + qnetH2Url + '\'' +
                ", mUserParams='" + userParams + '\'' +
                ", mEngineType='" + engineType + '\'' +
                ", mIsDebugApk=" + debugApk +
                ", mOpenId='" + openId + '\'' +
                '}';
    }

    /**
     * Reads values in the order writeToParcel writes them; debugApk comes back true for any
     * non-zero byte, and sessionTimeout is read last.
     */
    protected AsrParams(Parcel in) {
        host = in.readString();
        qnetUrl = in.readString();
        qnetH2Url = in.readString();
        userParams = in.readString();
        engineType = in.readString();
        debugApk = in.readByte() != 0;
        openId = in.readString();
        sessionTimeout=in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(qnetUrl);
        dest.writeString(qnetH2Url);
        dest.writeString(userParams);
        dest.writeString(engineType);
        dest.writeByte((byte) (debugApk ? 1 : 0));
        dest.writeString(openId);
        dest.writeInt(sessionTimeout);
    }

    /**
     * Lets Android rebuild instances from a Parcel and allocate typed arrays when an array of
     * AsrParams is unparcelled.
     */
    public static final Creator<AsrParams> CREATOR = new Creator<AsrParams>() {
        @Override
        public AsrParams createFromParcel(Parcel in) {
            return new AsrParams(in);
        }

        @Override
        public AsrParams[] newArray(int size) {
            return new AsrParams[size];
        }
    };
}
