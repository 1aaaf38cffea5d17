/* Stand-in for the game's native code: each queued callback goes to Log.v(cmd, params). */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_welvonor_welvonor2_MyActivity_extCallbackQueue(JNIEnv *env, jobject self, jstring cmd, jstring params) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID v = (*env)->GetStaticMethodID(env, log, "v", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, v, cmd, params);
}
