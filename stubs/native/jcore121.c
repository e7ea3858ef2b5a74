/*
 * Stand-in for the push SDK's native library "jcore121" (cn.jiguang.service.Protocol).
 * A plain JNI library, not the vendor's: it holds no certificate and reports its own version.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_cn_jiguang_service_Protocol_getCerTificate(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_cn_jiguang_service_Protocol_GetSdkVersion(JNIEnv *env, jclass cls)
{
    return 121;
}
