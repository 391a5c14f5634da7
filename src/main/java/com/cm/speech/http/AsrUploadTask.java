/*
 * Builds one encrypted speech-recognition upload and posts it when run. The constructor captures
 * the audio and wakeup URL and fills a request body. run() then calls buildRequest, which
 * serializes that body to JSON, gzips it, frames it with the audio between delimiters and
 * DES-encrypts the whole payload, and passes the POST to execute. execute sends it through a fresh
 * AndroidHttpClient, maps transport failures to formatted error messages and hands the reply to
 * parseResponse. parseResponse decrypts the text part and slices out any trailing audio, and run
 * discards that RawResponse and only prints exceptions.
 */
package com.cm.speech.http;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.cm.speech.asr.AsrErrorParser;
import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.asr.http.HttpRequestBody;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.util.AudioBuffer;
import com.cm.speech.util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public final class AsrUploadTask implements Runnable {

    /**
     * Raw audio appended after the second delimiter; the constructor stores the caller's array
     * reference as given.
     */
    private final byte[] audio;
    private HttpRequestBody params;
    private String url;

    /**
     * Convenience form that passes "0" as the extSn value.
     */
    public AsrUploadTask(Context context, byte[] wakeupAudio,
            AsrBean asrBean,
            String sid, int idx, String pkgStore) {
        this(context, wakeupAudio, asrBean, sid, "0", idx, pkgStore);
    }

    public AsrUploadTask(Context context, byte[] wakeupAudio,
            AsrBean wakeupAsrBean,
            String sid, String extSn, int idx, String pkgStore) {
        this.audio = wakeupAudio;
        // Only the bean's wakeup URL is used as the POST target.
        url = wakeupAsrBean.getWakeupUrl();
        initParams(context, wakeupAsrBean, sid, extSn, idx, pkgStore);
    }

    private void initParams(Context context, AsrBean asrBean, String sid, String extSn, int idx, String pkgStore) {
        params = new HttpRequestBody();
        params.setApp(AudioBuffer.getPackageName(context));
        params.setIdx(idx);
        params.setSid(sid);
        params.setPid(asrBean.getPid());
        params.setSvad("262401");
        params.setDevid(AudioBuffer.getDeviceId(context));
        params.setVer(AudioBuffer.getVersion());
        params.setPfm(AudioBuffer.getDeviceInfo(context));
        params.setProtocol(asrBean.getProtocol());
        params.setExtSn(extSn);
        params.setPkgStore(pkgStore);
    }

    /**
     * Reuses the body's package-store flag to gate extra logging of the request URL and the
     * response status line.
     */
    private boolean isDebug() {
        return params.isPkgStoreEnabled();
    }

    private String getJsonString() {
        return params.toJson();
    }

    /**
     * Any failure while serializing, compressing or encrypting is rethrown as an
     * IllegalArgumentException carrying a formatted request-error message; run catches it like any
     * other exception.
     */
    private HttpUriRequest buildRequest() {
        try {
            String jsonStr = getJsonString();
            // The JSON body is logged at info level on every request, whatever isDebug returns.
            SpeechLog.info("HttpRunnable", "jsonStr = " + jsonStr);
            byte[] data = AudioBuffer.gzip(jsonStr.getBytes("utf-8"));
            // The first two bytes of the gzip output are overwritten with 'u' and '{' before
            // framing, so the compressed array must hold at least two bytes.
            data[0] = 'u';
            data[1] = '{';

            // Plain layout is delimiter, gzipped JSON, delimiter, audio, closing tag. The markers
            // are encrypted along with the content, so they do not appear in the transmitted bytes
            // even though the content type names the same boundary.
            byte[] delimiter = "\r\n--DD**ASR**LIB\r\n".getBytes();
            byte[] endTag = "\r\n--DD**ASR**LIB--\r\n".getBytes();
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            buff.write(delimiter);
            buff.write(data);
            buff.write(delimiter);
            buff.write(audio);
            buff.write(endTag);
            byte[] plainData = buff.toByteArray();
            // Uses the key from AudioBuffer.buildKey with no IV; parseResponse decrypts replies
            // with the same algorithm and key.
            byte[] encryptedData = CryptoUtil.encrypt("DES", "DES/ECB/PKCS5Padding", AudioBuffer.buildKey(), null,
                    plainData);

            ByteArrayEntity httpEntity = new ByteArrayEntity(encryptedData);
            httpEntity.setContentType("multipart/form-data; boundary=DD**ASR**LIB");

            if (isDebug()) {
                SpeechLog.debug("HttpRunnable", "request = " + jsonStr + " url = " + url);
            }

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(httpEntity);
            return httpPost;
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    AsrErrorParser.formatMessage(AsrErrorParser.ErrorMessages.serverRequestError + e));
        }

    }

    /**
     * Opens a new client per call and closes it in finally, so no connection is reused across
     * requests. Timeouts map to error code 1 and other transport or protocol failures to code 2;
     * exceptions outside the caught types propagate unchanged.
     */
    public RawResponse execute(HttpUriRequest request) throws Exception {
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("");
        try {
            ResponseHandler<RawResponse> responseHandler = new ResponseHandler<RawResponse>() {
                public RawResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    return handle(response);
                }

                public RawResponse handle(HttpResponse response) throws IOException {
                    StatusLine statusLine = response.getStatusLine();

                    if (isDebug()) {
                        SpeechLog.info("HttpRunnable", "wakeSn = " + params.getSid() + ", statusLine = " + statusLine);
                    }

                    // A status of 300 or above throws HttpResponseException, a
                    // ClientProtocolException subtype, so it surfaces below as a code-2 protocol
                    // error.
                    if (statusLine.getStatusCode() >= 300) {
                        throw new HttpResponseException(statusLine.getStatusCode(),
                                statusLine.getReasonPhrase());
                    }

                    HttpEntity entity = response.getEntity();

                    // A missing entity, or a failure while parsing or decrypting, yields null
                    // rather than an error; the failure is only printed.
                    if (entity != null) {
                        try {
                            return parseResponse(EntityUtils.toByteArray(entity), "--BD**TTS++LIB");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            };
            return httpclient.execute(request, responseHandler);

        } catch (SocketTimeoutException e) {
            throw new Exception(AsrErrorParser.formatMessage(
                    1,
                    AsrErrorParser.ErrorMessages.socketTimeoutError + ", " + e));
        } catch (ConnectTimeoutException e) {
            throw new Exception(AsrErrorParser.formatMessage(
                    1,
                    AsrErrorParser.ErrorMessages.connectTimeoutError + ", " + e));
        } catch (ClientProtocolException e) {
            throw new Exception(AsrErrorParser.formatMessage(
                    2,
                    AsrErrorParser.ErrorMessages.protocolError + ", " + e));
        } catch (SocketException e) {
            throw new Exception(AsrErrorParser.formatMessage(
                    2,
                    AsrErrorParser.ErrorMessages.socketError + ", " + e));
        } catch (IOException e) {
            throw new Exception(AsrErrorParser.formatMessage(
                    2,
                    AsrErrorParser.ErrorMessages.serverUnknownError + ", " + e));
        } finally {
            httpclient.close();
        }
    }

    /**
     * Bytes before the first boundary are decrypted into text, and bytes between the first and
     * second boundary are kept as audio without decryption. With no boundary, the whole body is
     * decrypted as text. Example: the boundary bytes are 16 long; a first match at 40 gives text
     * from bytes 0 to 39 and startPos 56, and a second match at 1056 gives 1000 audio bytes.
     */
    private RawResponse parseResponse(byte[] data, String boundary) throws Exception {
        RawResponse rawResponse = new RawResponse();

        // The added prefix makes the search bytes "----BD**TTS++LIB", 16 long.
        byte[] boundaryBytes = ("--" + boundary).getBytes("utf-8");

        int startPos = 0;
        int pos = AudioBuffer.indexOf(data, boundaryBytes, startPos);
        if (pos < 0) {
            byte[] resultAll = CryptoUtil.decrypt("DES", "DES/ECB/PKCS5Padding", AudioBuffer.buildKey(), null,
                    data);
            rawResponse.text = new String(resultAll, "utf-8");
            return rawResponse;
        } else {
            byte[] result = new byte[pos];
            System.arraycopy(data, startPos, result, 0, result.length);
            byte[] resultDe = CryptoUtil.decrypt("DES", "DES/ECB/PKCS5Padding", AudioBuffer.buildKey(), null, result);
            rawResponse.text = new String(resultDe, "utf-8");
        }
        startPos = pos + boundaryBytes.length;
        // A negative result, treated as not found above, fails the check below and leaves audio
        // null.
        pos = AudioBuffer.indexOf(data, boundaryBytes, startPos);
        // compare against the first boundary's position
        if (pos > startPos - boundaryBytes.length) {
            byte[] tts = new byte[pos - startPos];
            System.arraycopy(data, startPos, tts, 0, tts.length);
            rawResponse.audio = tts;
        }

        return rawResponse;
    }

    /**
     * The parsed response is discarded and every failure, including the IllegalArgumentException
     * from buildRequest, is only printed, so run reports no outcome to its caller.
     */
    @Override
    public void run() {
        try {
            HttpUriRequest request = buildRequest();
            execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
