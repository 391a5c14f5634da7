/*
 * Uploads recorded wakeup audio in the background, running as an IntentService. It reads an
 * AsrBean and a "memory" byte array from the intent extras, sets default values on the config, and
 * starts two AsrUploadTask threads: one with the audio and one with an empty array. The upload
 * type is "alarm" or "wakeup", chosen by the falseAlarm extra.
 */
package com.cm.speech.asr;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.http.AsrUploadTask;
import com.cm.speech.log.SpeechLog;

import java.util.UUID;

public class UploadService extends IntentService {

	private AsrBean asrConfig;

	public UploadService() {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SpeechLog.info("UploadService", "onHandleIntent: ");
		Bundle bundle = intent.getExtras();
		// With no asrBean the intent is ignored, and with no "memory" extra nothing is uploaded;
		// when extsn is missing, a random UUID is used instead.
		asrConfig = bundle.getParcelable("asrBean");
		if (asrConfig == null) {
			return;
		}
		applyDefaults();
			Object obj = bundle.get("memory");
			if (obj != null) {
				String extsn = bundle.getString("extsn");
				byte[] audio = (byte[]) obj;
				if (extsn == null) {
					extsn = UUID.randomUUID().toString();
					SpeechLog.info("UploadService", "extsn = " + extsn);
				}
				boolean falseAlarm = bundle.getBoolean("falseAlarm");
				upload(audio,extsn, falseAlarm);
				SpeechLog.info("UploadService", "obj type = memory");
			}
	}

	private void applyDefaults() {
		if (TextUtils.isEmpty(asrConfig.getWakeupUrl())){
			asrConfig.setWakeupUrl("http://203.0.113.10:18003/asr");
		}
		// pid and protocol are overwritten on every intent, whatever the caller set, while the URL
		// is filled in only when it is empty.
		asrConfig.setPid("790");
		asrConfig.setProtocol("0");
	}

	private void upload(byte[] audio,String extSn, boolean falseAlarm) {
		SpeechLog.info("UploadService", "start: sn = " + extSn);
		try {
			String type = falseAlarm ? "alarm" : "wakeup";
			// The audio task is sent with 1 and the empty one with -2, each on its own thread, so
			// their order is not fixed; any Throwable while creating or starting them is
			// discarded.
			AsrUploadTask asrUpload = new AsrUploadTask(getApplicationContext(), audio, asrConfig, extSn, 1, type);
			new Thread(asrUpload).start();
			AsrUploadTask asrUpload2 = new AsrUploadTask(getApplicationContext(), new byte[0], asrConfig, extSn, -2, type);
			new Thread(asrUpload2).start();
		} catch (Throwable e) {

		}
	}
}
