/*
 * Runs a set of decoder tasks for continuous speech recognition, each identified by a random id
 * and kept in a concurrent map. createHandler starts a task and sends it an empty BEGIN packet,
 * feedAudio passes audio chunks to it as DEFAULT packets, and closeHandler ends it with
 * sendNegative and can also cancel it. currentHandler remembers the last task created so feedAudio
 * can usually skip the map, and closeHandler clears it. onAsrEvent and the status-4 init error
 * both put KeyValueHolder events on the shared eventQueue, while the other init errors are thrown.
 */
package com.cm.speech.asr;

import android.content.Context;

import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.decoder.DecoderTask;
import com.cm.speech.decoder.DecoderTaskConfig;
import com.cm.speech.engine.SignalListener;
import com.cm.speech.engine.SpeechEngineInit;
import com.cm.speech.log.SpeechLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 连续ASR类
 *
 */

public class AsrRequest2 implements SpeechEngineInit.InitCallback, DecoderTask.DecoderTaskListener {

	/**
	 * Keyed by the extSn built in createHandler; if an id is not in the map, feedAudio returns -2
	 * and closeHandler returns without doing anything.
	 */
	private ConcurrentHashMap<String, DecoderTask> handlers = new ConcurrentHashMap<String, DecoderTask>();
	/**
	 * This is the task from the latest createHandler call, until closeHandler closes it. feedAudio
	 * tries it first to skip the map lookup.
	 */
	private DecoderTask currentHandler = null;
	private final Context context;
	private final AsrBean asrConfig;
	/**
	 * onAsrEvent puts into this queue; if put is interrupted, the event is logged and lost rather
	 * than retried.
	 */
	private final LinkedBlockingQueue<KeyValueHolder> eventQueue;
	private SignalListener resultCallback;

	AsrRequest2(Context context, AsrBean asrBean,LinkedBlockingQueue<KeyValueHolder> eventQueue, SignalListener callback) {
		this.context = context;
		this.asrConfig = asrBean;
		this.eventQueue = eventQueue;
		this.resultCallback = callback;
	}

	@Override
	public void onStatus(boolean disableVad, int reason) {
		SpeechEngineInit.TalkDisableVad();
		SpeechLog.info("TypeWriterAsrReq", String.format("disableVad,force = %b, reason desc = %s", disableVad, VadDisableReason.getDisableReason(reason)));
	}

	@Override
	public void onAsrEvent(KeyValueHolder holder) {
		try {
			eventQueue.put(holder);
		} catch (InterruptedException e) {
			SpeechLog.warnThrowable("TypeWriterAsrReq", e);
		}
	}

	/**
	 * Looks at currentHandler first and uses it only when its sid equals the given id, otherwise
	 * looks in the map; returns 0 once the chunk is handed over, even if sendPacket failed inside
	 * feedHandler, and -2 when no task matches.
	 */
	int feedAudio(String handler, byte[] buffer, int len) {
			DecoderTask task = currentHandler;
			if (task == null || !task.getSid().equals(handler)) {
				task = handlers.get(handler);
			}
			if (task != null) {
				feedHandler(task, buffer, len);
				return 0;
			} else {
				SpeechLog.error("TypeWriterAsrReq", "handler not exitst:" + handler);
				return -2;
			}
	}

	/**
	 * The config has an empty parameter map, an expected-keyword list holding only -2, extSn and a
	 * second random UUID; the task is started before it is put in the map and before the empty
	 * BEGIN packet marks the start of the stream.
	 */
	String createHandler() {
        String extSn = UUID.randomUUID().toString();
        LinkedList<Integer> execptedKeyword = new LinkedList<Integer>();
        execptedKeyword.add(-2);
        DecoderTaskConfig config = new DecoderTaskConfig(this.asrConfig, new HashMap<String, Integer>(1), execptedKeyword, extSn, UUID.randomUUID().toString(), 0, 1);
        currentHandler = new DecoderTask(this, new ArrayList<>(), config);
		 currentHandler.start();
        handlers.put(extSn, currentHandler);
			SpeechLog.info("TypeWriterAsrReq", "create handler:" + extSn);
		try {
			currentHandler.sendPacket(new byte[0], 0, 0, AudioPhase.BEGIN);
		} catch (Exception e) {
			e.printStackTrace();
		}
			return currentHandler.getSid();
	}

	/**
	 * sendNegative always runs first; close=true also cancels the task, and in both cases the task
	 * is removed and currentHandler is cleared if it was this task, so feedAudio stops using it.
	 */
	void closeHandler(String handler, boolean close) {
		DecoderTask task  = handlers.get(handler);
		if (task == null) {
			return;
		}
		try {
			task.sendNegative("close for speach end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (close) {
			task.cancel();
		}
		SpeechLog.info("TypeWriterAsrReq", "close handler:" + handler);
		handlers.remove(handler);
		if (currentHandler == task) {
			currentHandler = null;
		}
	}

	/**
	 * Sends bytes 0 to len of the buffer as one DEFAULT packet; an exception is only printed, so
	 * the caller never learns about it.
	 */
	private void feedHandler(DecoderTask task, byte[] buffer, int len) {
		try {
			task.sendPacket(buffer, 0, len, AudioPhase.DEFAULT);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

    @Override
    public void onInitError(int status, int detail) {
        switch (status) {
            case 1:
                throw new RuntimeException(new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.wakeupLicenseError)));
            case 2:
                throw new RuntimeException(new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.wakeupLicenseError)));
            case 3:
                throw new RuntimeException(new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.wakeupWordsError)));
            case 4:
                // 资源不匹配只上报事件，不抛异常
                onAsrEvent(new KeyValueHolder("asr.init.fail", new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.wakeupResUnmatchError))));
                return;
			case 5:
			case 6:
                throw new RuntimeException(new IOException(AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.vadInitError)));
        }
    }
}
