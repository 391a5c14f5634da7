/*
 * Translates the engine's numeric events into connection and result callbacks. onEvent sends
 * connection events to the AsrConnectionCallback and sends result and end events to the
 * IRecognizerListener. parseResult reads the packet's origin JSON to decide whether a result is
 * partial or final, and joinResults flattens the recognition list into one string. When the
 * recognizer listener is null, no event is dispatched at all, connection events included.
 */
package com.cm.speech.asr.typewriting;

import android.os.Bundle;
import android.util.Log;

import com.cm.speech.AsrEventListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class AsrEventListenerImpl implements AsrEventListener{

    private IRecognizerListener listener;
    private AsrConnectionCallback lifeCycleCallback;

    public AsrEventListenerImpl(IRecognizerListener listener,AsrConnectionCallback callback){
        this.listener = listener;
        lifeCycleCallback = callback;
    }

    @Override
    public void onEvent(int event, Bundle bundle) {
        if (null == listener) {
            return;
        }
        Log.i("AsrEventListenerImpl", "on event : " + event);
        String sid = "";
        switch (event) {
            case 10002: {
                int errorId = 0;
                // A null bundle leaves errorId at 0, and any id other than 9940 is ignored, so
                // neither reaches the connection callback.
                if (bundle != null) {
                    errorId = bundle.getInt("asr_error_id");
                    // 错误码 9940 视为连接断开
                    if (9940 == errorId) {
                        lifeCycleCallback.onAsrDisconnect();
                    }
                }
                break;
            }
            case 10009:
                lifeCycleCallback.onAsrConnect();
                break;
            // 识别结果到达
            case 10014:
            case 10015:
                parseResult(bundle);
                break;
            // 本次识别结束
            case 10017:
            case 10018:
            case 10020:
            case 10022:
            case 10023:
                // A null bundle gives an empty sid instead of a failure, so onFinish is still
                // called.
                sid = bundle != null ? bundle.getString("sid"):"";
                listener.onFinish(sid);
                break;
            default:
                break;
        }
    }

    private void parseResult(Bundle param) {
        String sid = "";
        // A missing key, malformed JSON or null bundle throws into the catch below, so that packet
        // produces no callback at all.
        try {
            String result = joinResults(param);
            String originResult = param.getString("origin_result");
            JSONObject json = new JSONObject(originResult);
            JSONObject asrParam = json.getJSONObject("asr_param");

            String pkgType = asrParam.getString("pkg_type");
            sid = asrParam.getString("sid");
            int idx = asrParam.getInt("idx");
            int endFlag = asrParam.getInt("end_flag");
            //语意返回或 idx<0时为最终结果 end_flag 为 1 时也是 代表结束
            if ("semantics".equals(pkgType) || idx < 0 ||  endFlag == 1) {
                listener.onFinalResult(new RecognizeResult(sid, result));
            } else {
                listener.onResultPartial(new RecognizeResult(sid, result));
            }
        } catch (Exception e) {
            Log.e("AsrEventListenerImpl", "parseResult fail: " + e);
        }
    }

    private String joinResults(Bundle param){
         // 识别结果列表
        ArrayList<String> arrays = param.getStringArrayList("results_recognition");
        String result = "";
        // An absent list makes this line throw, and parseResult catches it, so no result is
        // delivered for that packet.
        if(arrays.size() > 0){
            String[] tmp = new String[arrays.size()];
            // Arrays.toString gives bracketed, comma-separated text, so the list hi, hey becomes
            // "[hi, hey]"; an empty list yields an empty string, not "[]".
            result = Arrays.toString(arrays.toArray(tmp));
        }
        return result;
    }

}
