/* Stand-in for the native library behind ColorEggActivity.nativeTestCrash (the debug menu's
 * "Native crash"), plain: it crashes the calling thread with an exception rather than the
 * process. Built for this machine by scripts/natives.sh. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_android_inputmethod_latin_settings_ColorEggActivity_nativeTestCrash(JNIEnv *e, jclass c) {
    (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/RuntimeException"), "native test crash");
}
