/* Stand-in for libjni_pinyinime, the pinyin decoding engine behind
 * com.android.inputmethod.pinyin.PinyinDecoderService: the natives the app calls, plain, with no
 * dictionary reading and no decoding. Opening answers whether the file descriptor holds the
 * dictionary's range; a search finds no candidates, so the lists are empty, the counts 0 and no
 * input is recorded; reset clears the report count. Built for this machine by scripts/natives.sh. */
#include <jni.h>
#include <sys/stat.h>

#define F(ret, name) JNIEXPORT ret JNICALL Java_com_android_inputmethod_pinyin_PinyinDecoderService_##name

static jint corrections; /* corrections made since the last reset: none without candidates */

F(jboolean, nativeImOpenDecoderFd)(JNIEnv *e, jclass c, jobject fd, jlong offset, jlong length, jbyteArray userDict) {
    struct stat st;
    jint n = (*e)->GetIntField(e, fd, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, fd), "fd", "I"));
    return fstat(n, &st) == 0 && offset >= 0 && length >= 0 && offset + length <= st.st_size;
}
F(jboolean, nativeImCloseDecoder)(JNIEnv *e, jclass c) { return JNI_TRUE; }
F(jint, nativeImSearch)(JNIEnv *e, jclass c, jbyteArray py, jint len, jboolean clean, jstring last) { return 0; }
F(jint, nativeImVagueSearch)(JNIEnv *e, jclass c, jobject py, jboolean clean, jstring last) { return 0; }
F(jobjectArray, nativeImGetChoicePinyin)(JNIEnv *e, jclass c) {
    return (*e)->NewObjectArray(e, 0, (*e)->FindClass(e, "java/lang/String"), NULL);
}
F(jint, nativeImChoosePinyin)(JNIEnv *e, jclass c, jint id) { return 0; }
F(jstring, nativeImGetChoice)(JNIEnv *e, jclass c, jint id) { return (*e)->NewStringUTF(e, ""); }
F(jint, nativeImChoose)(JNIEnv *e, jclass c, jint id) { return 0; }
F(jintArray, nativeImGetInput)(JNIEnv *e, jclass c) { return (*e)->NewIntArray(e, 0); }
F(jint, nativeImBackSpace)(JNIEnv *e, jclass c) { return 0; }
F(jstring, nativeImGetCompleteLemma)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, ""); }
F(void, nativeImSetCompleteLemma)(JNIEnv *e, jclass c, jstring lemma) {}
F(jint, nativeImGetPredictsNum)(JNIEnv *e, jclass c, jstring fixed) { return 0; }
F(jstring, nativeImGetPredictItem)(JNIEnv *e, jclass c, jint no) { return (*e)->NewStringUTF(e, ""); }
F(jint, nativeGetDictVersion)(JNIEnv *e, jclass c) { return 0; }
F(jobject, nativeGetNormalInputData)(JNIEnv *e, jclass c) { return NULL; }
F(jobject, nativeGetBackspaceInputData)(JNIEnv *e, jclass c) { return NULL; }
F(jint, nativeGetCorrNumForReport)(JNIEnv *e, jclass c) { return corrections; }
F(void, nativeResetCorrNumForReport)(JNIEnv *e, jclass c) { corrections = 0; }
