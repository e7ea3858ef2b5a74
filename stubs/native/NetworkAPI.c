/*
 * Stand-in for the device SDK's native library "NetworkAPI" (cn.com.broadlink.networkapi.NetworkAPI).
 * A plain JNI library, not the vendor's: the licence, auth and SDK-init calls always refuse; the
 * local network calls answer as a network where no device (and no access point) replies.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define REFUSED    -1
#define NO_ANSWER  -4000
#define NOT_FOUND  -3103

static jstring status(JNIEnv *env, int code, const char *msg)
{
    char buf[160];
    snprintf(buf, sizeof buf, "{\"status\":%d,\"msg\":\"%s\"}", code, msg);
    return (*env)->NewStringUTF(env, buf);
}

static jstring refused(JNIEnv *env)
{
    return status(env, REFUSED, "licence refused");
}

static jstring no_answer(JNIEnv *env)
{
    return status(env, NO_ANSWER, "no answer from device");
}

static jstring empty_list(JNIEnv *env)
{
    return (*env)->NewStringUTF(env, "{\"status\":0,\"msg\":\"success\",\"list\":[]}");
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_LicenseInfo(JNIEnv *env, jobject self, jstring info)
{
    return refused(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_SDKInit(JNIEnv *env, jobject self, jstring info)
{
    return refused(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_bl_1sdk_1auth(JNIEnv *env, jobject self,
        jstring lang, jstring packageName, jstring device, jstring osVersion, jstring appName, jstring appVer,
        jstring reserved1, jstring reserved2, jstring mcc, jstring mnc, jstring appid, jstring netConnType,
        jstring bssid)
{
    return refused(env);
}

/* The stand-in keeps no installation state. */
JNIEXPORT void JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_sdk_1variable_1init(JNIEnv *env, jclass cls,
        jstring appid, jstring os)
{
}

/* Probing the local network: no device answers here. */
JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_deviceProbe(JNIEnv *env, jobject self, jstring param)
{
    return empty_list(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_deviceGetAPList(JNIEnv *env, jobject self, jstring param)
{
    return empty_list(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_bl_1easyconfig(JNIEnv *env, jobject self, jstring info)
{
    return no_answer(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_deviceEasyConfigCancel(JNIEnv *env, jobject self)
{
    return status(env, 0, "success");
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_devicePair(JNIEnv *env, jobject self,
        jstring device, jstring subdevice)
{
    return no_answer(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_deviceAPConfig(JNIEnv *env, jobject self, jstring info)
{
    return no_answer(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_dnaControl(JNIEnv *env, jobject self,
        jstring device, jstring control, jstring data, jstring retry)
{
    return no_answer(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_deviceSubControlTranslate(JNIEnv *env, jobject self,
        jstring device, jstring status_, jstring hvac)
{
    return no_answer(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_deviceBindWithServer(JNIEnv *env, jobject self,
        jstring device, jstring data)
{
    return no_answer(env);
}

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_deviceStatusOnServer(JNIEnv *env, jobject self,
        jstring device, jstring data)
{
    return no_answer(env);
}

/* The profile is the content of the device script whose path is given as data. */
JNIEXPORT jstring JNICALL Java_cn_com_broadlink_networkapi_NetworkAPI_deviceProfile2(JNIEnv *env, jobject self,
        jstring device, jstring data)
{
    const char *path = (*env)->GetStringUTFChars(env, data, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, data, path);
    if (f == NULL)
        return status(env, NOT_FOUND, "script not found");

    size_t cap = 256, len = 0;
    char *out = malloc(cap);
    len += sprintf(out, "{\"status\":0,\"msg\":\"success\",\"profile\":\"");
    int c;
    while ((c = fgetc(f)) != EOF) {
        if (len + 8 >= cap)
            out = realloc(out, cap *= 2);
        if (c == '"' || c == '\\')
            len += sprintf(out + len, "\\%c", c);
        else if (c < 0x20)
            len += sprintf(out + len, "\\u%04x", c);
        else
            out[len++] = (char) c;
    }
    fclose(f);
    strcpy(out + len, "\"}");
    jstring ret = (*env)->NewStringUTF(env, out);
    free(out);
    return ret;
}
