/*
 * libCrashHandler: native crash signals (those the JVM does not use itself) are reported to
 * com.taltevel.helper.exception.CrashHandler.onNativeCrashed(), then re-raised.
 */
#include <jni.h>
#include <signal.h>
#include <string.h>

static JavaVM *g_vm;
static jclass g_class;
static jmethodID g_method;
static const int g_signals[] = { SIGABRT, SIGSYS };
static struct sigaction g_old[sizeof(g_signals) / sizeof(g_signals[0])];

static void on_signal(int sig)
{
    JNIEnv *env = NULL;
    size_t i;
    if (g_vm != NULL && (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) == JNI_OK) {
        (*env)->CallStaticVoidMethod(env, g_class, g_method);
        (*env)->ExceptionClear(env);
    }
    for (i = 0; i < sizeof(g_signals) / sizeof(g_signals[0]); i++) {
        if (g_signals[i] == sig) {
            sigaction(sig, &g_old[i], NULL);
        }
    }
    raise(sig);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    g_vm = vm;
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_taltevel_helper_exception_CrashHandler_jniInit(JNIEnv *env, jobject thiz)
{
    struct sigaction sa;
    size_t i;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    g_class = (*env)->NewGlobalRef(env, cls);
    g_method = (*env)->GetStaticMethodID(env, cls, "onNativeCrashed", "()V");
    memset(&sa, 0, sizeof(sa));
    sa.sa_handler = on_signal;
    sigemptyset(&sa.sa_mask);
    for (i = 0; i < sizeof(g_signals) / sizeof(g_signals[0]); i++) {
        sigaction(g_signals[i], &sa, &g_old[i]);
    }
}
