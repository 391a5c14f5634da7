/*
 * Holds request parameters that are set one by one and serializes them as a JSON object string.
 */
package com.cm.speech.qnet.bean;

import com.cm.speech.log.SpeechLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QnetReqBean {
	private String protocol;
	private String requestId;
	private String extSn;
	private int extSnDeltaTs;
	private int extSnSeqNum;
	private String ttsParam;
	private String userSemantics;
	private String sid;
	private int svad;
	private String audioAuth;

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setExtSn(String extSn) {
		this.extSn = extSn;
	}

	public void setExtSnDeltaTs(int extSnDeltaTs) {
		this.extSnDeltaTs = extSnDeltaTs;
	}

	public void setExtSnSeqNum(int extSnSeqNum) {
		this.extSnSeqNum = extSnSeqNum;
	}

	public void setTtsParam(String ttsParam) {
		this.ttsParam = ttsParam;
	}

	public void setUserSemantics(String userSemantics) {
		this.userSemantics = userSemantics;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSvad(int svad) {
		this.svad = svad;
	}

	public void setAudioAuth(String audioAuth) {
		this.audioAuth = audioAuth;
	}

	/**
	 * Builds a new JSONObject on each call, with request_type fixed to "1" and svad written as 0.
	 * org.json drops a key whose value is null, so any String field left unset is missing from the
	 * output, while unset int fields appear as 0. If a put throws JSONException, the exception is
	 * logged and the keys put so far are still returned.
	 */
	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("protocol", protocol);
			object.put("request_type", "1");
			object.put("ext_sn", extSn);
			object.put("ext_sn_delta_ts", extSnDeltaTs);
			object.put("ext_sn_seq_num", extSnSeqNum);
			object.put("tts_param", ttsParam);
			object.put("user_semantics", userSemantics);
			object.put("sid", sid);
			object.put("svad", 0);
			object.put("audio_auth", audioAuth);
		} catch (JSONException e) {
			SpeechLog.warnThrowable("QnetReqBean", e);
		}
		return object.toString();
	}

}
