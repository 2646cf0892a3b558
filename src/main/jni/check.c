/*
 * libcheck: system fields that are awkward to read from Java, for com.lk.sdk.Utils.checkSystemInfo():
 * the kernel's uname fields and the app's package name, joined by '\n', as the device's "signature".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/utsname.h>

JNIEXPORT jbyteArray JNICALL Java_com_lk_sdk_Utils_checkSystemInfo(JNIEnv *env, jclass clazz, jobject context)
{
    struct utsname u;
    char buf[6 * sizeof(u.release) + 256];
    const char *pkg = "";
    jstring jpkg = NULL;
    jbyteArray out;
    size_t n;

    memset(&u, 0, sizeof(u));
    uname(&u);
    if (context != NULL) {
        jclass cls = (*env)->GetObjectClass(env, context);
        jmethodID mid = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
        if (mid != NULL) {
            jpkg = (jstring) (*env)->CallObjectMethod(env, context, mid);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            jpkg = NULL;
        }
        if (jpkg != NULL) {
            pkg = (*env)->GetStringUTFChars(env, jpkg, NULL);
        }
    }
    n = (size_t) snprintf(buf, sizeof(buf), "%s\n%s\n%s\n%s\n%s\n%.200s",
            u.sysname, u.nodename, u.release, u.version, u.machine, pkg);
    if (n >= sizeof(buf)) {
        n = sizeof(buf) - 1;
    }
    if (jpkg != NULL) {
        (*env)->ReleaseStringUTFChars(env, jpkg, pkg);
    }
    out = (*env)->NewByteArray(env, (jsize) n);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, (jsize) n, (const jbyte *) buf);
    }
    return out;
}
