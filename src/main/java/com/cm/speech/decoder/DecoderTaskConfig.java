package com.cm.speech.decoder;

import com.cm.speech.asr.bean.AsrBean;

import java.util.LinkedList;
import java.util.Map;

/**
 * 解码任务配置类，用于存储解码任务的配置信息。
 */
public class DecoderTaskConfig {

    /**
     * A plain holder for DecoderTask's constructor arguments. The counter map and order queue are
     * kept as given, not copied, so updates made by tasks land in the caller's collections.
     */
    private AsrBean asrConfig;

    private Map<String, Integer> counters;
    private LinkedList<Integer> orderQueue;
    private String sid;
    private String host;
    private long timeout;
    private int bufferSize;

    public DecoderTaskConfig(AsrBean asrConfig, Map<String, Integer> counters, LinkedList<Integer> orderQueue, String sid, String host, long timeout, int bufferSize) {
        this.asrConfig = asrConfig;
        this.counters = counters;
        this.orderQueue = orderQueue;
        this.sid = sid;
        this.host = host;
        this.timeout = timeout;
        this.bufferSize = bufferSize;
    }

    public AsrBean getAsrConfig() {
        return asrConfig;
    }

    public Map<String, Integer> getCounters() {
        return counters;
    }

    public LinkedList<Integer> getOrderQueue() {
        return orderQueue;
    }

    public String getSid() {
        return sid;
    }

    public String getHost() {
        return host;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getBufferSize() {
        return bufferSize;
    }
}
