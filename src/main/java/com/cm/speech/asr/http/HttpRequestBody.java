/*
 * Collects the fields of one recognition request and serialises them into a JSON object string
 * through toJson. The setters only store values. toJson writes each field under a fixed key and
 * adds pkg_store only when isPkgStoreEnabled is true, which is when idx is 1 or -1.
 */
package com.cm.speech.asr.http;

import com.cm.speech.log.SpeechLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestBody {

    private String app;
    private int idx;
    /**
     * 会话id
     */
    private String sid;
    private String pid;
    private String svad;
    /**
     * 设备ID
     */
    private String devid;
    /**
     * 应用版本号
     */
    private String ver;
    private String pfm;
    /**
     * 协议
     */
    private String protocol;
    private String extSn;
    private String pkgStore;

    public void setApp(String app) {
        this.app = app;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSvad(String svad) {
        this.svad = svad;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setPfm(String pfm) {
        this.pfm = pfm;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setExtSn(String extSn) {
        this.extSn = extSn;
    }

    public void setPkgStore(String pkgStore) {
        this.pkgStore = pkgStore;
    }

    /**
     * json序列化
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, put with a null String value removes the key, so string fields that
            // were never set are left out of the output rather than written as null.
            jsonObject.put("app", app);
            jsonObject.put("idx", idx);

            jsonObject.put("sid", sid);
            jsonObject.put("pid", pid);
            jsonObject.put("svad", svad);
            jsonObject.put("devid", devid);
            jsonObject.put("ver", ver);
            jsonObject.put("pfm", pfm);
            jsonObject.put("protocol", protocol);
            jsonObject.put("ext_sn", extSn);
            // Example: idx 1 or -1 adds "pkg_store"; idx 0 or 2 leaves it out.
            if (isPkgStoreEnabled()) {
                jsonObject.put("pkg_store", pkgStore);
            }
        } catch (JSONException e) {
            // On a JSONException the warning is logged, and the fields put so far are still
            // returned as a partial object.
            SpeechLog.warnThrowable("HttpReqBody", e);
        }
        return jsonObject.toString();
    }

    /**
     * Math.abs(Integer.MIN_VALUE) stays negative, so that idx also gives false.
     */
    public boolean isPkgStoreEnabled() {
        return 1 == Math.abs(getIdx());
    }
}
