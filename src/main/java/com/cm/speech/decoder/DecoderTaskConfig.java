/*
 * Holds everything a DecoderTask reads at construction: the ASR config, the shared counters map
 * and order queue, the session id, and the ext-sn values. The getters return the stored
 * references, so every task built from the same map and queue shares them with the caller rather
 * than holding copies.
 */
package com.cm.speech.decoder;

import com.cm.speech.asr.bean.AsrBean;

import java.util.LinkedList;
import java.util.Map;

/**
 * 解码任务配置类，用于存储解码任务的配置信息。
 */
public class DecoderTaskConfig {

    private AsrBean asrConfig;

    private Map<String, Integer> counters;
    private LinkedList<Integer> orderQueue;
    private String sid;
    private String extSn;
    private long extSnDeltaTs;
    private int extSnSeqNum;

    /**
     * No argument is checked here; DecoderTask calls every getter and mutates the returned
     * AsrBean.
     */
    public DecoderTaskConfig(AsrBean asrConfig, Map<String, Integer> counters, LinkedList<Integer> orderQueue, String sid, String extSn, long extSnDeltaTs, int extSnSeqNum) {
        this.asrConfig = asrConfig;
        this.counters = counters;
        this.orderQueue = orderQueue;
        this.sid = sid;
        this.extSn = extSn;
        this.extSnDeltaTs = extSnDeltaTs;
        this.extSnSeqNum = extSnSeqNum;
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

    public String getExtSn() {
        return extSn;
    }

    public long getExtSnDeltaTs() {
        return extSnDeltaTs;
    }

    public int getExtSnSeqNum() {
        return extSnSeqNum;
    }
}
