/*
 * Decides on each poll whether a speaker task is done by draining the results the decoder has
 * queued. The engine type in the shared ASRContext picks the path. For enrollment, partial results
 * are forwarded to the listener as events. Other types only look for an end or exception result. A
 * return of true means polling should stop.
 */
package com.cm.speech.decoder;

import android.os.Bundle;

import com.cm.speech.ASRContext;
import com.cm.speech.asr.AsrErrorParser;
import com.cm.speech.asr.KeyValueHolder;
import com.cm.speech.http.ResultParser;
import com.cm.speech.log.SpeechLog;

import java.util.LinkedList;

public class SpeakerTask extends DecoderTask {
	private volatile long overtimeStart = 0;

	public SpeakerTask(DecoderTaskListener listener, LinkedList tasks, DecoderTaskConfig config) {
		super(listener, tasks, config);
		// The setter is static, so it enables parsing for all of ResultParser and not just for
		// this task.
		ResultParser.setEnabled(true);
	}
	
	@Override
	public boolean pollResults() throws Exception {
		if (cancelled || decoder == null || decoder.isFinished()){
            return true;
        }
        if (ASRContext.engineType == ASRContext.EngineType.SPEAKER_ENROLL) {
            return pollEnrollResults();
        }
		return pollOtherResults();
	}

    private boolean pollEnrollResults() throws Exception {
        if (overtimeStart != 0 && ((System.currentTimeMillis() - overtimeStart) > 15000L)){
            String msg = AsrErrorParser.ErrorMessages.speechEndTimeoutError + "15000ms #sid=" + sid;
            handleError(new ResultParser.ExceptionResult(null, new Exception(AsrErrorParser.formatMessage(1, msg))));
            SpeechLog.info("SpeakerTask", sid+" overtime!");
            return true;
        }

        boolean hasFinal = false;

        ResultParser.JsonResult result = decoder.pollResult();
        // The loop drains the whole queue. An end result does not stop it, so partial results
        // queued behind the end result are still forwarded before true is returned.
        while(result!=null){

            Bundle bundle = result.toBundle();
            SpeechLog.debug("SpeakerTask","b = "+bundle);
            if (result instanceof ResultParser.EndResult) {
                logResults(bundle);
                SpeechLog.info("SpeakerTask", "Result.FinalResult");
                hasFinal = true;

            } else if (result instanceof ResultParser.PartialResult) {
                SpeechLog.info("SpeakerTask", "Result.RunningResult");
                listener.onAsrEvent(new KeyValueHolder<Bundle>("asr.result.partial", bundle));

            } else if (result instanceof ResultParser.ExceptionResult) {
                SpeechLog.info("SpeakerTask", "Result.ExceptionResult");
                // Returns at once and leaves any later results queued. The exception result is
                // logged here but not passed to the listener.
                return true;
            }
            result = decoder.pollResult();
        }
        return hasFinal;
    }

	private boolean pollOtherResults() throws Exception {
		if (overtimeStart != 0 && (System.currentTimeMillis() - overtimeStart) > 15000L){
			SpeechLog.debug("SpeakerTask", sid+" overtime!");
            return true;
        }

		ResultParser.JsonResult result = null;
		boolean hasFinal = false;

		for (;;) {
			result = decoder.pollResult();
			if (null == result)
				break;
			if (result instanceof ResultParser.EndResult) {
				hasFinal = true;
			} else if (!(result instanceof ResultParser.PartialResult) && result instanceof ResultParser.ExceptionResult) {
				return true;
			}
		}
		return hasFinal;
	}

}
