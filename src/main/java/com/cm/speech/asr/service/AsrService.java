package com.cm.speech.asr.service;

import android.content.Intent;
import android.os.RemoteException;

import com.cm.speech.DiagnoseListener;
import com.cm.speech.asr.SpeechRecognizerListener;
import com.cm.speech.asr.params.AsrListener;
import com.cm.speech.asr.params.AsrParams;

/**
 * 语音识别引擎API
 */

public interface AsrService {

    /**
     * 设置语音识别的服务器与模式
     *
     * @param asrParams AsrParams
     */
    void setParams(AsrParams asrParams);

    /**
     * 设置识别监听
     *
     * @param listener AsrListener
     */
    void setListener(AsrListener listener);
    /**
     * 添加语音识别状态监听
     *
     * @param listener 语音监听回调
     */
    void setStatusListener(SpeechRecognizerListener listener);

    /**
     * 删除语音识别状态监听
     *
     * @param listener 语音监听回调
     */
    void removeStatusListener(SpeechRecognizerListener listener);

    /**
     * 设置语音识别参数
     */
    void loadFromIntent(Intent intent);

    /**
     * Takes a plain boolean and returns nothing, so a caller gets no direct sign that the switch
     * took effect.
     */
    void setVadEnabled(boolean enabled);

    /**
     * Like setVadEnabled, a void boolean switch; whether it affects a recognition already running
     * is up to the implementation.
     */
    void setAutoStop(boolean autoStop);

    /**
     * A void boolean switch like the two above; AsrBean carries the wakeup words, resource files
     * and socket settings that go with it.
     */
    void setWakeupEnabled(boolean enabled);

    /**
     * 开始语音识别
     */
    void startRecognition(boolean autoStart,DiagnoseListener listener);

    /**
     * 取消录音
     */
    void cancel();

    /**
     * 释放内存
     */
    void release();

    /**
     * 暂停识别
     */
    void pause();

    /**
     * 暂停后恢复
     */
    void resume();

    /**
     * 重置识别
     */
    void reset();

    /**
     * 获取当前引擎的录音状态
     *
     * @return the state
     */
    int getState();

    /**
     * 获取会话 id
     */
    int getSessionId();

    /**
     * 获取最后语音识别结果
     *
     * @return String
     */
    String getLastResult();

    /**
     * 写入录音流
     *
     * @param sessionId 录音时的SessionId
     * @param buffer 录音字节流
     * @param readBytesNum 流长度
     */
    int writeAudio(String sessionId, byte[] buffer, int readBytesNum);

    /**
     * 发送指令
     *
     * @param command 命令文字
     * @throws RemoteException
     */
    void sendCommand(String command) throws RemoteException;

    /**
     * 设置选项
     *
     * @param key   参数名称
     * @param value 参数
     */
    void setOption(String key, boolean value);

    /**
     * 设置录音模式
     *
     * @param value 参数
     */
    void setRecordMode(int value);

    /**
     * get current  audioStatus
     * @return int
     */
    int getAudioStatus();

    /**
     * 设置最低音量值
     * @param minVolume 可传入的最低音量值
     */
    void setVolume(int minVolume);

    /**
     * getCurrentVolume
     * @return int
     */
    int getVolumeLevel();

    /**
     * 设置录音采样率
     */
    void setSampleRate(int sampleRate);
}
