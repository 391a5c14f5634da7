/*
 * Coordinates voice typing as a single instance: startListening schedules a delayed main-thread
 * message that checks permissions and starts the recognition controller, and stopListening cancels
 * pending messages, hides the UI and stops recording. Recognized text is written as composing
 * text, and lastText records what was inserted so that the next update can delete it first.
 * TranslateTask posts the final text to an HTTP service and sends the reply back to the main
 * thread as message 4, which replaces the composing text and deletes it if the cancel swipe was
 * seen.
 */
package com.android.inputmethod.asr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.android.inputmethod.asr.view.RecordLayout;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.RichInputConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class VoiceInputManager {
    private static VoiceInputManager instance;
    /**
     * Bound to the main looper, so every message below, including the reply from the translation
     * thread, runs on the UI thread.
     */
    private Handler handler;
    /**
     * 语音识别控制器
     */
    private AsrController asrController;
    /**
     * Set by startListening and cleared by stopListening; both the delayed start message and the
     * controller check it before capture starts.
     */
    private boolean listening = false;
    /**
     * 当前语音识别页面是否处于显示的状态
     */
    private boolean uiShown = false;
    /**
     * 键盘控制器
     */
    private KeyboardSwitcher keyboardSwitcher;
    /**
     * 最后一次识别的结果
     */
    private String lastText;
    /**
     * Zero means no move has been seen yet; the first move records its y here.
     */
    private int startY;
    private boolean willCancel;
    private RecordLayout recordLayout;

    /**
     * One shared task: each translate call overwrites its request fields before starting a new
     * thread with it.
     */
    private TranslateTask translator;


    private VoiceInputManager() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// 检查权限并开始识别
                        if (listening) {
                            recordLayout = keyboardSwitcher.getRecordLayout();
                            List<String> permissions = AsrPermissions.getMissingPermissions(AsrPermissions.REQUIRED_PERMISSIONS);
                            // When any permission is missing, the request is made and recognition
                            // does not start; otherwise the controller is created once, with the
                            // application context, and then reused.
                            if (permissions != null && permissions.size() > 0) {
                                String[] requestPermissions = permissions.toArray(new String[permissions.size()]);
                                AsrPermissions.requestPermissions(requestPermissions);
                            } else {
                                if (asrController == null) {
                                    asrController = new AsrController(recordLayout.getContext().getApplicationContext());
                                }
                                asrController.start();
                            }
                        }
                        break;
                    case 2:
                        // Relies on the layout fetched in message 1.
                        recordLayout.showState(1);
                        uiShown = true;
                        break;
                    case 3:// 停止录音
                        // Recording is stopped only when the recording UI was shown; a stop that
                        // comes before message 2 has run leaves the capture task as it is.
                        if (uiShown) {
                            recordLayout = keyboardSwitcher.getRecordLayout();
                            recordLayout.hide();
                            asrController.stopRecording();
                        }
                        uiShown = false;
                        break;
                    case 4:
                        String text = (String) msg.obj;
                        // The translated text replaces the recognized composing text;
                        // clearComposingText then deletes it when the cancel swipe is set, and
                        // resets lastText for the next session.
                        updateComposingText(text);
                        clearComposingText();
                        break;
                }
            }
        };

        this.keyboardSwitcher = KeyboardSwitcher.getInstance();
        translator = new TranslateTask();
    }

    private void clearComposingText() {

        if (willCancel) {
            // Deletes as many characters before the cursor as the last inserted text had.
            keyboardSwitcher.getImeService().getInputLogic().getConnection().deleteTextBeforeCursor(lastText.length());
        }
        lastText = null;
    }

    public void updateComposingText(String result) {
        RichInputConnection connection = keyboardSwitcher.getImeService().getInputLogic().getConnection();
        // With lastText "hello", a result "hello world" deletes 5 characters and sets "hello
        // world" as the composing text; a result "HELLO" is skipped because the comparison ignores
        // case.
        if (TextUtils.isEmpty(lastText)) {
            connection.setComposingText(result, result.length());
            lastText = result;
        } else {
            if (lastText.equalsIgnoreCase(result)) {
                return;
            }
            connection.deleteTextBeforeCursor(lastText.length());
            connection.setComposingText(result, result.length());
            lastText = result;
        }
    }

    public boolean isListening() {
        return this.listening;
    }

    public void showRecordingUi() {
        handler.sendEmptyMessage(2);
    }

    public static VoiceInputManager getInstance() {
        if (instance == null) {
            synchronized (VoiceInputManager.class) {
                if (instance == null) {
                    instance = new VoiceInputManager();
                }
            }

        }
        return instance;
    }

    /**
     * 更新输入音量
     *
     * @param volume
     */
    public void updateVolume(double volume) {
        recordLayout.setVolume(volume);
    }

    /**
     * 开始语音输入
     */
    public void startListening() {
        this.willCancel = false;
        this.listening = true;
        // The 500 ms delay lets a quick stopListening remove message 1 before anything starts.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * 结束语音输入
     */
    public void stopListening() {
        this.listening = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessage(3);
    }

    /**
     * 手指移动时，上滑超过 500 像素则标记为取消
     */
    public void onTouchMove(int x, int y, MotionEvent event) {
        if (startY == 0) {
            startY = y;
        } else {
            // Moving up by 500 px or more marks a cancel: from a startY of 1200, a y of 650 gives
            // -550 and cancels, while 800 gives -400 and does not. Moving back down clears the
            // mark.
            if (y - startY <= -500) {
                willCancel = true;
            } else {
                willCancel = false;
            }
        }
    }

    public void translate(String text) {
        // The session id is the current time in milliseconds, and the language is always "zh".
        this.translator.setRequest(String.valueOf(System.currentTimeMillis()), text, "zh");
        new Thread(this.translator).start();
    }

    private class TranslateTask implements Runnable {
        private String sessionId;
        private String language;
        private String text;

        TranslateTask() {

        }

        void setRequest(String sessionId, String text, String language) {
            this.sessionId = sessionId;
            this.text = text;
            this.language = language;
        }

        @Override
        public void run() {
            // If any field is empty, the task ends without a request.
            if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(text) || TextUtils.isEmpty(language))
                return;
            BufferedReader reader = null;
            try {
                URL url = new URL("http://203.0.113.1:9080/");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("content-type", "application/json");
                conn.setRequestMethod("POST");
                conn.setReadTimeout(5000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(20000);

                conn.connect();

                conn.setReadTimeout(20000);

                JSONObject obj = new JSONObject();
                // The query is URL-encoded as UTF-8 inside the JSON body, and the reply's result
                // field is URL-decoded the same way below.
                obj.put("query", URLEncoder.encode(text, "utf-8"));
                obj.put("lang", language);
                obj.put("sid", sessionId);

                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                byte[] reqBody = obj.toString().getBytes("utf-8");
                out.write(reqBody);
                out.flush();
                out.close();

                // Error statuses end the task silently, so the composing text keeps the recognized
                // text.
                if (conn.getResponseCode() >= 400) {
                    return;
                }
                InputStream is = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                String line = "";
                reader = new BufferedReader(new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                JSONObject jobj = new JSONObject(sb.toString());
                String tmResult = jobj.getString("result");

                // Posted as message 4 so that the input connection is changed only on the main
                // thread.
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = URLDecoder.decode(tmResult, "utf-8");
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Any network or JSON failure is only printed, and no message is posted.
                e.printStackTrace();

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
