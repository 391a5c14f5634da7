/*
 * Declares native entry points into the speech library: license verification, version and info
 * queries, wakeup setup, keyword, reset and free calls, VAD and audio-segmentation settings,
 * reading audio back, false-alarm upload, and an opus handle pair with an encode call. Every
 * method except the three opus ones is static synchronized, so those calls run one at a time on
 * the class lock. The class also holds the integer codes that VerifyLicense returns.
 */
package com.cm.speech.asr;

import android.content.Context;

/**
 * Abstract and made only of static members, so it is used through the class name rather than
 * through instances.
 */
@SuppressWarnings("JniMissingFunction")
public abstract class talkJni {
	/**
	 * 设置日志等级
	 */
	public static synchronized native int SetLogLevel(int level);
	
	/**
	 * 授权验证
	 */
	public static synchronized native int VerifyLicense(Context context,String permitfile,String permitdir,byte[] mac, int power, byte[] returnMsg );
	
	/**
	 * 获取语音库版本
	 * @return 语音库版本
	 */
	public static synchronized native int GetWakeUpVersion();

	/**
	 * 获取语音库模型版本号
	 * @return 模型版本号
	 */
	public static synchronized native int GetWakeUpModelVersion();

	/**
	 * 获取VAD版本
	 * @return VAD版本
	 */
	public static synchronized native int GetVADVersion();
	
	/**
	 * 获取VAD模型版本
	 * 
	 * @return VAD模型版本
	 */
	public static synchronized native int GetVADModelVersion();

	/**
	 * 获取语音库信息
	 * @return 语音库信息
	 */
	public static synchronized native String GetWakeUpInfo();
	/**
	 * 语音库初始化
	 */
	public static synchronized native int WakeUpInitial(String uuid, String resfilepath, int powerLevel);

	/**
	 * 唤醒词设置
	 */
	public static synchronized native int WakeUpSetKeyWord(String word);

	/**
	 * These switch voiceprint and VAD on or off and set the long-silence value, each returning an
	 * int status.
	 */
	public static synchronized native int TalkEnableVoiceprint();
	public static synchronized native int TalkDisableVoiceprint();
	public static synchronized native int TalkSetLongSilence(int longSilence);
	public static synchronized native int TalkEnableVad();
	public static synchronized native int TalkDisableVad();

	/**
	 * 释放语音库
	 */
	public static synchronized native int Free();
	/**
	 * 唤醒功能重置
	 */
	public static synchronized native int WakeUpReset();
	/**
	 * AudioSeg初始化
	 */
	public static synchronized native int AudioSegInitial(String modelpath, int powerLevel);

	/**
	 * These free and reset the audio-segmentation state set up by AudioSegInitial.
	 */
	public static synchronized native int AudioSegFree();

	public static synchronized native int AudioSegReset();

	/**
	 * 读取音频数据到data中
	 *
	 * @return 读到的字节数，<=0 表示没有数据
	 */
	public static synchronized native int getFeedbackData(byte[] data, int len);
	/**
	 * Takes 16-bit samples in indata and writes decoded samples into outdata, with outlen as its
	 * capacity.
	 */
	public static synchronized native int TalkDecode(short[] indata, short[] outdata, int outlen, int no);

	/**
	 * 获取唤醒状态
	 */
	public static synchronized native String WakeUpGetStateSeq();


	/**
	 * 设置能量VAD阈值
	 */
	public static synchronized native int AudioSegSetEnergyVADThreshold(int threshold);

	/**
	 * 设置能量VAD判定时间
	 */
	public static synchronized native int AudioSegSetEnergyVADInterval(int vtime);


	/**
	 * 设置VAD判定时间
	 */
	public static synchronized native int AudioSegSetVADInterval(int vtime);
	/**
	 * A general setter for the native library that takes an int type and an int value.
	 */
	public static synchronized native int setParam(int type ,int param);

	/**
	 * Unlike the int status of most other calls here, this one reports its result as a boolean.
	 */
	public static synchronized native boolean TalkUpLoadFalseAlarmData(byte[] data, int length);

	/**
	 * VerifyLicense results: VERIFY_OK is 0 and every other code defined here is negative, -1
	 * through -7.
	 */
	public static final int VERIFY_LICENSE_EXPIRED = -5;

	public static final int VERIFY_LICENSE_WILL_EXPIRED = -6;
	public static final int VERIFY_OK = 0;
	public static final int VERIFY_LICENSE_FAIL_1 = -1;
	public static final int VERIFY_LICENSE_FAIL_PACKAGE_NAME = -2;
	public static final int VERIFY_LICENSE_FAIL_SIGNATURE = -3;
	public static final int VERIFY_LICENSE_FAIL_CUID = -4;
	public static final int VERIFY_LICENSE_FAIL_7 = -7;

	/**
	 * Create the native opus decoder object
	 * @return opus decoder reference
	 */
	public static native long createOpusDecoder();

	/**
	 * Destroy the native opus decoder object
	 * @param handle opus decoder reference
	 */
	public static native int destroyOpusDecoder(long handle);
	/**
	 * Encode OPUS
	 */
	public static native int opusEncode(long handle, byte[] inBuffer, int numSamples,byte[] outBuffer, int maxByte,int pos);

}
