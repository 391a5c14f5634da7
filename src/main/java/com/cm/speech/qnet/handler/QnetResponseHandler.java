/*
 * Parses each raw response and decides when, and whether, it reaches the audio channel. Results
 * without a pkg_type pass straight through. Resource and semantics packages pass at most once
 * each. Tts packages are buffered and released in ascending absolute tts index, but only after
 * both a resource and a semantics package have gone out. The first tts package can supply those
 * two itself, by copying its JSON into new partial results. An end result stops the session, and
 * any parse or dispatch failure becomes an error result followed by a stop.
 */
package com.cm.speech.qnet.handler;

import android.text.TextUtils;

import com.cm.speech.asr.AudioChannel;
import com.cm.speech.http.RawResponse;
import com.cm.speech.http.ResultParser;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.qnet.sender.AsrPostSession;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class QnetResponseHandler implements ResponseListener {

	class IndexComparator implements Comparator { 
		@Override
		public int compare(Object arg0, Object arg1) {
			ResultParser.JsonResult info1 = (ResultParser.JsonResult) arg0;
			ResultParser.JsonResult info2 = (ResultParser.JsonResult) arg1;
			return compareIndex(info1, info2);
		}
		
		public int compareIndex(ResultParser.JsonResult info1, ResultParser.JsonResult info2) {
			// Compares absolute tts indexes, so the sign of an index is ignored when sorting.
			return Math.abs(info1.getTtsIdx()) - Math.abs(info2.getTtsIdx());
		}
	}
	/**
	 * Absolute tts index of the next package to release. It starts at 1 and rises by one for each
	 * package released.
	 */
	private int ttsIndex = 1;
	private List<ResultParser.JsonResult> pendingResults;
	private HashMap<String, ResultParser.JsonResult> resultsByPkgType = new HashMap<>();

	private boolean finished = false;
	private boolean responded = false;
	private boolean semanticAdded = false;
	private boolean resourceAdded = false;
	private final AudioChannel listener;
	private final AsrPostSession session;

	public QnetResponseHandler(AsrPostSession session, AudioChannel listener) {
		this.pendingResults = new LinkedList<>();
		this.session = session;
		this.listener = listener;
	}

	@Override
	public void onHttpResponse(RawResponse resp) {
		try {
			ResultParser.JsonResult result = ResultParser.parse(resp);
			SpeechLog.debug("QnetResponse", "parse result:" + result);
			if (!responded) {
				responded = true;
			}
			dispatch(result);
			if (result.getIdx() < 0 && session != null) {
				if (!finished) {
					finished = true;
				}
			}
		} catch (Exception e) {
			SpeechLog.warnThrowable("QnetResponse", e);
			// Any failure in parsing or dispatch lands here, including a first tts package that
			// lacks asr_content keys. The listener gets an error result and the session is
			// stopped.
			try {
				ResultParser.JsonResult result = ResultParser.errorResult(e);
				listener.sendResult(result);
				session.stop();
			} catch (Exception se) {
				SpeechLog.warnThrowable("QnetResponse", se);
			}
		}
	}

	@Override
	public void reset(){
		resultsByPkgType.clear();
		pendingResults.clear();
    }

	private void dispatch(ResultParser.JsonResult currentResult) throws Exception {
		String pkgType = currentResult.getPkgType();
		if (TextUtils.isEmpty(pkgType)) {
			forwardDirect(currentResult);
			return;
		}
		switch (pkgType) {
		case "resource":
		case "semantics":
			forwardPackage(currentResult);
			break;
		case "tts":
			bufferTts(currentResult);
			break;
		default:
			// Unknown package types are only logged and dropped.
			SpeechLog.warn("QnetResponse", "pkg_type " + pkgType + ",please check :" + currentResult.toString());
		}
	}

	private void forwardDirect(ResultParser.JsonResult info) {
		listener.sendResult(info);
		if (info instanceof ResultParser.EndResult || info instanceof ResultParser.ExceptionResult) {
			session.stop();
		}
    }

	private void forwardPackage(ResultParser.JsonResult currentResult) {
		// The map holds only packages forwarded by this method, but addPackage also sets the
		// flags. So a server package that arrives after one built from the first tts package is
		// dropped by the flag check.
		if (resultsByPkgType.containsKey(currentResult.getPkgType())) {
			return;
		}
		if (!(currentResult instanceof ResultParser.ExceptionResult) ) {
			if ("semantics".equals(currentResult.getPkgType())) {
				if (semanticAdded) {
					return;
				}
				semanticAdded = true;
			}

			if ("resource".equals(currentResult.getPkgType())) {
				if (resourceAdded) {
					return;
				}
				resourceAdded = true;
			}
			listener.sendResult(currentResult);
			resultsByPkgType.put(currentResult.getPkgType(), currentResult);
		}
		if(currentResult instanceof ResultParser.EndResult){
			session.stop();
		}
	}

	private void bufferTts(ResultParser.JsonResult result) throws Exception {
		// Duplicates are judged by signed tts index, and only against packages still pending,
		// since released packages have left the list.
		if (isDuplicate(result)) {
			return;
		}
		pendingResults.add(result);

		if (Math.abs(result.getTtsIdx()) == 1) {
			handleResultJson(result);
		}

		// tts packages are forwarded in index order once both semantics and resource were sent
		if (resourceAdded && semanticAdded) { 
			// Sorting lets one pass release a run of consecutive indexes. With ttsIndex 2 and
			// pending packages 3 and 2, the pass sends 2, then 3, and ttsIndex ends at 4. With
			// only 3 pending, nothing is sent until 2 arrives.
			Collections.sort(pendingResults, new IndexComparator());
			for (Iterator<ResultParser.JsonResult> it = pendingResults.iterator(); it.hasNext(); ) {
				ResultParser.JsonResult info = it.next();
				if (Math.abs(info.getTtsIdx()) == ttsIndex) {
					SpeechLog.debug("QnetResponse", "mTtsIndex = " + ttsIndex);
					listener.sendResult(info);
					it.remove();
					ttsIndex++;
					if (info instanceof ResultParser.EndResult) {// end
						session.stop();
					}
				}
			}
		}

	}

	private void handleResultJson(ResultParser.JsonResult result) throws Exception{
		String jsonResult = result.getJson().toString();
		// Semantics is checked before resource, so the semantics package reaches the listener
		// first.
		addSemanticsIfNeeded(jsonResult);
		addResourceIfNeeded(jsonResult);
	}

	private void addResourceIfNeeded(String jsonResult) throws Exception {
		if (resourceAdded) {
			SpeechLog.info("QnetResponse","already add Resource pkg!");
			return;
		}
		JSONObject jsonParent = new JSONObject(jsonResult);

    	// getJSONObject and get throw JSONException when asr_content or resource is missing, and
    	// the exception propagates to onHttpResponse.
    	String resourceContent = jsonParent.getJSONObject("asr_content").get("resource").toString();
    	if (!TextUtils.isEmpty(resourceContent) ) {
			addPackage(new ResultParser.PartialResult(jsonParent), "resource");
			// The flag is set even when sending failed, because addPackage handles its own
			// exceptions.
			resourceAdded = true;
		}
			
	}

	private void addSemanticsIfNeeded(String jsonResult) throws Exception {
		if (semanticAdded) {
			SpeechLog.info("QnetResponse","already add semantic pkg!");
			return;
		}
		JSONObject jsonParent = new JSONObject(jsonResult);
    	SpeechLog.debug("QnetResponse", "backend = " + jsonParent.getJSONObject("asr_content").get("backend"));
    	String semantics = jsonParent.getJSONObject("asr_content").get("backend").toString();
		if (!TextUtils.isEmpty(semantics) ) {
			addPackage(new ResultParser.PartialResult(jsonParent), "semantics");
			semanticAdded = true;
		}
			
	}

	@Override
	public void onError(Exception e) {
		if (session != null){
            session.stop();
        }
		forwardError(e);
	}
	
	private void addPackage(ResultParser.JsonResult result, String pkgType){
    	try {
    		result.setPkgType(pkgType);
    		result.clearTts(pkgType);
			listener.sendResult(result);
    	} catch (Exception e){
    		forwardError(e);
    	}
    }
	
	private void forwardError(Exception e){
		try {
			ResultParser.JsonResult result = ResultParser.errorResult(e);
			listener.sendResult(result);
		} catch (Exception e1) {
			SpeechLog.warnThrowable("QnetResponse", e1);
		}
	}
	
	private boolean isDuplicate(ResultParser.JsonResult result) {
		for (ResultParser.JsonResult currInfo : pendingResults) {
			if (currInfo.getTtsIdx() == result.getTtsIdx()) {
				return true;
			}
		}
		return false;
	}

}
