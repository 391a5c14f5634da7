/* Stand-in for libcmTalkAndroid, the native speech engine behind com.cm.speech.asr.talkJni:
 * the natives the app calls, plain. VerifyLicense always refuses, so the engine never starts;
 * the rest answer success with no wake-up, no VAD event and no feedback audio, and the Opus
 * encoder passes PCM through. Built for this machine by scripts/natives.sh. */
#include <jni.h>
#include <string.h>

#define F(ret, name) JNIEXPORT ret JNICALL Java_com_cm_speech_asr_talkJni_##name

F(jint, VerifyLicense)(JNIEnv *e, jclass c, jobject ctx, jstring file, jstring dir, jbyteArray lic, jint len, jbyteArray msg) { return -1; }
F(jint, SetLogLevel)(JNIEnv *e, jclass c, jint level) { return 0; }
F(jstring, GetWakeUpInfo)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "stand-in"); }
F(jint, WakeUpInitial)(JNIEnv *e, jclass c, jstring words, jstring res, jint power) { return 0; }
F(jint, WakeUpReset)(JNIEnv *e, jclass c) { return 0; }
F(jint, TalkEnableVoiceprint)(JNIEnv *e, jclass c) { return 0; }
F(jint, TalkSetLongSilence)(JNIEnv *e, jclass c, jint ms) { return 0; }
F(jint, TalkEnableVad)(JNIEnv *e, jclass c) { return 0; }
F(jint, TalkDisableVad)(JNIEnv *e, jclass c) { return 0; }
F(jint, Free)(JNIEnv *e, jclass c) { return 0; }
F(jint, AudioSegInitial)(JNIEnv *e, jclass c, jstring model, jint power) { return 0; }
F(jint, AudioSegSetVADInterval)(JNIEnv *e, jclass c, jint interval) { return interval; }
F(jint, setParam)(JNIEnv *e, jclass c, jint type, jint value) { return 0; }
F(jint, getFeedbackData)(JNIEnv *e, jclass c, jbyteArray data, jint len) { return 0; }
F(jint, TalkDecode)(JNIEnv *e, jclass c, jshortArray in, jshortArray out, jint len, jint no) { return 0; }
F(jboolean, TalkUpLoadFalseAlarmData)(JNIEnv *e, jclass c, jbyteArray data, jint len) { return JNI_FALSE; }
F(jlong, createOpusDecoder)(JNIEnv *e, jclass c) { return 1; }
F(jint, destroyOpusDecoder)(JNIEnv *e, jclass c, jlong handle) { return 0; }

F(jint, opusEncode)(JNIEnv *e, jclass c, jlong handle, jbyteArray in, jint n, jbyteArray out, jint max, jint pos) {
    jint len = n < max ? n : max;
    jbyte *src = (*e)->GetByteArrayElements(e, in, NULL);
    (*e)->SetByteArrayRegion(e, out, 0, len, src);
    (*e)->ReleaseByteArrayElements(e, in, src, JNI_ABORT);
    return len;
}
