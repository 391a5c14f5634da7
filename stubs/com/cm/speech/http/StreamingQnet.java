// Stand-in for the native QNet streaming transport, plain: there is none, so no connection is
// created (QnetCreate answers 0) and nothing is sent. A session asked for through the speech
// binder after the licence check refused the open still reaches QnetCreate, and ends with 1215.
package com.cm.speech.http;

import com.cm.speech.qnet.sender.StreamEventListener;

public class StreamingQnet {

    public StreamingQnet(StreamEventListener listener) {
    }

    public boolean QnetSetJniEnv(long handle) {
        return false;
    }

    public static long QnetCreate(String config) {
        return 0;
    }

    public static boolean QnetConnect(long handle, int timeoutMs) {
        return false;
    }

    public static long QnetGetConnectionId(long handle) {
        return 0;
    }

    public static void QnetDisconnect(long handle) {
    }

    public static void QnetDestroy(long handle) {
    }

    public static int QnetSendData(long handle, byte[] data, int len, int flag) {
        return -1;
    }

    public static int QnetSendDataAndClose(long handle, byte[] data, int len, int flag) {
        return -1;
    }

    public static void QNetModuleInit(String config) {
    }

    public static void QNetModuleCreate() {
    }

    public static String QnetVersion() {
        return "";
    }

    public static void QNetSetLogLevel(int level) {
    }

    public static void QNetOnConnected() {
    }

    public static void QNetModuleUpdate(String h2Url, String qnetUrl) {
    }

    public static String QNetGetProtocol() {
        return "";
    }
}
