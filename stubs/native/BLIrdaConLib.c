/*
 * Stand-in for the native library "BLIrdaConLib" (cn.com.broadlink.blirdaconlib.BLIrdaConLib).
 * A plain JNI library, not the vendor's encoder: it reads the air conditioner's code file and
 * answers a short IR frame made of the requested state and a checksum of that file.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_cn_com_broadlink_blirdaconlib_BLIrdaConLib_bl_1get_1ac_1control_1code(JNIEnv *env,
        jobject self, jstring key, jint category, jint brand, jint model, jint index, jint sendmode)
{
    const char *path = (*env)->GetStringUTFChars(env, key, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, key, path);
    if (f == NULL)
        return (*env)->NewStringUTF(env, "{\"code\":-1,\"msg\":\"code file not found\"}");

    unsigned int sum = 0;
    int c;
    while ((c = fgetc(f)) != EOF)
        sum += (unsigned int) c;
    fclose(f);

    /* 0x26 marks an IR frame; then the state values in the order they are passed, then the sum */
    unsigned char frame[] = { 0x26, (unsigned char) category, (unsigned char) brand, (unsigned char) model,
                              (unsigned char) sendmode, (unsigned char) index, (unsigned char) (sum & 0xff) };
    char buf[96];
    int len = sprintf(buf, "{\"code\":0,\"data\":\"");
    for (size_t i = 0; i < sizeof frame; i++)
        len += sprintf(buf + len, "%02x", frame[i]);
    sprintf(buf + len, "\"}");
    return (*env)->NewStringUTF(env, buf);
}
