/*
 * Keeps process-wide QNet settings in static fields and pushes them into the StreamingQnet native
 * module. initModule builds a JSON config from the stored URLs plus app and device info, then
 * initializes, creates, sets log level 1 and signals connected, in that order. setQnetUrl and
 * setH2Url therefore have to run before initModule for their values to be included. updateQnetIp
 * stores the host map, rewrites the host in the qnet URL and re-pushes the URLs through
 * updateModule. DecoderTask reads the same host map to rewrite its request URL.
 */
package com.cm.speech.decoder;

import android.content.Context;
import android.text.TextUtils;

import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.http.StreamingQnet;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.util.AudioBuffer;
import com.cm.speech.util.IpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QNet 设置类，管理 QNet 的相关设置和初始化
 */
public final class QnetSettings {

    private static volatile String qnetUrl = "";
    private static volatile String h2Url = "";
    private static volatile String qnetIp = "";
    public static volatile String hostMap = "";
    private static String serverAddress;
    private static Pattern pattern = Pattern.compile("qnet://(.*):");

    public static final void initModule(
            AsrBean parsedAuth,
            Context context
    ) {
        String config = buildInitConfig(parsedAuth, context);
        SpeechLog.info("QnetSetting", "qnet init config = " + config);
        StreamingQnet.QNetModuleInit(config);
        StreamingQnet.QNetModuleCreate();
        String version = StreamingQnet.QnetVersion();
        StreamingQnet.QNetSetLogLevel(1);
        SpeechLog.info("QnetSetting", "QNetSetLogLevel:1,qnetVersion=" + version);
        notifyConnected();
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static void setServerAddress(String serverAddress) {
        QnetSettings.serverAddress = serverAddress;
    }

    public static String getQnetUrl() {
        return qnetUrl;
    }

    public static void setQnetUrl(String url) {
        // Accepts only a non-null URL containing "qnet"; anything else leaves the previous value
        // in place.
        if (!(url == null || !url.contains("qnet")))
            qnetUrl = url;
    }

    public static String getH2Url() {
        return h2Url;
    }

    /**
     * Null or empty values are ignored, keeping the previous URL.
     */
    public static void setH2Url(String url) {
        if (!TextUtils.isEmpty(url)) {
            h2Url = url;
        }
    }

    public static void setQnetIp(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            qnetIp = ip;
        }
    }

    public static String getQnetIp() {
        return qnetIp;
    }

    public synchronized static String getHostMap() {
        return hostMap;
    }

    public static synchronized void setHostMap(String hostMap) {
        QnetSettings.hostMap = hostMap;
    }

    /**
     * 通知 QNet 已连接
     */
    public static void notifyConnected() {
        SpeechLog.info("QnetSetting", "QNetOnConnected");
        try {
            StreamingQnet.QNetOnConnected();
        } catch (Throwable e) {
            SpeechLog.warnThrowable("QnetSetting", e);
        }
    }

    public static void updateModule() {
        try {
            StreamingQnet.QNetModuleUpdate(h2Url, qnetUrl);
            SpeechLog.info("QnetSetting", "qnetModuleUpdate url = " + qnetUrl + " h2_url=" + h2Url);

        } catch (Exception e) {
            SpeechLog.warn("QnetSetting", e.toString());
        }
    }

    private static String buildInitConfig(
            AsrBean auth,
            Context context
    ) {
        // A null context yields a null config for QNetModuleInit. A non-numeric pid throws
        // NumberFormatException out of initModule.
        if (context == null) return null;
        int pid = Integer.valueOf(auth.getPid());
        JSONObject initConfig = new JSONObject();
        try {
            initConfig.put("pid", pid);
            initConfig.put("h2Url", getH2Url());
            initConfig.put("url", getQnetUrl());
            initConfig.put("app", AudioBuffer.getPackageName(context));
            initConfig.put("devid", AudioBuffer.getDeviceId(context));
            initConfig.put("ver", AudioBuffer.getVersion());
            initConfig.put("pfm", AudioBuffer.getDeviceInfo(context));
        } catch (JSONException e) {
            // A failed put is only logged, and the partly filled JSON is still returned.
            SpeechLog.warn("QnetSetting", "getQNetInitConfig = " + e);
        }
        return initConfig.toString();
    }

    /**
     * 更新 QNet IP 地址
     *
     * @param ips 以 "|||" 分隔的原 host 与新 IP
     */
    public static void updateQnetIp(String ips) {
        // The input has the form "H|||N". It is stored as the host map before any validation, so
        // DecoderTask sees it even when this method returns early. Only N, which must pass
        // IpUtils.isValidIp, is used to rewrite the URL.
        if (TextUtils.isEmpty(ips)) {
            return;
        }
        setHostMap(ips);

        String[] ipArray = getHostMap().split("\\|\\|\\|");
        if (ipArray.length < 2) {
            SpeechLog.warn("QnetSetting", "updateQnetIP,hostMap无效,return");
            return;
        }

        String originalHost = ipArray[0];
        String newHost = ipArray[1];

        boolean isIpValid = IpUtils.isValidIp(newHost);
        if (!isIpValid) {
            SpeechLog.warn("QnetSetting", "updateQnetIP,ip地址无效,return");
            return;
        }

        String qnetUrl = getQnetUrl();

        if (TextUtils.isEmpty(qnetUrl)) {
            SpeechLog.warn("QnetSetting", "updateQnetIP,qnetUrl为空,return");
            return;
        }

        try {
            Matcher matcher = pattern.matcher(qnetUrl);
            if (matcher.find()) {
                String urlHost = matcher.group(1);//被替换的host

                String newUrl = qnetUrl.replace(urlHost, newHost);
                setQnetUrl(newUrl);
                QnetSettings.updateModule();
                SpeechLog.info("QnetSetting", "updateQnetIP 成功,被替换的host部分=" + urlHost + ",替换后的qnetUrl=" + newUrl);
            }
        } catch (Exception e) {
            SpeechLog.errorThrowable("QnetSetting", e);
        }


    }
}
