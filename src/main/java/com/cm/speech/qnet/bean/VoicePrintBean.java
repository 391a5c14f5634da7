/*
 * Collects voice print parameters through setters and renders them as a single JSON object string.
 */
package com.cm.speech.qnet.bean;

import com.cm.speech.log.SpeechLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VoicePrintBean {

	private int type;
	private String uid;
	private String aid;
	private int context;
	private String vcode;
	private int utt;

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setContext(int context) {
		this.context = context;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public void setUtt(int utt) {
		this.utt = utt;
	}

	/**
	 * Int fields that were never set are written as 0. String fields left null are dropped,
	 * because org.json removes a key put with null. A JSONException is only logged.
	 */
	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			object.put("uid", uid);
			object.put("aid", aid);
			object.put("context", context);
			object.put("vcode", vcode);
			object.put("utt", utt);
		} catch (JSONException e) {
			SpeechLog.warnThrowable("VoicePrintBean", e);
		}
		return object.toString();		
	}
}
