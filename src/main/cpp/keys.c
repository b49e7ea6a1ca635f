/* Native library "keys": Keys.getAPIUrl() gives the back end's base URL from system property keys.api.url. */
#include <jni.h>

#define KEYS_API_URL_PROPERTY "keys.api.url"
#define KEYS_API_URL_DEFAULT "http://localhost:8089/"

/*
 * Keys is a Kotlin object, so the method is an instance method: the second argument is the
 * instance. The URL is read with System.getProperty(key, default), so a run or a test points the
 * app at its own server by setting -Dkeys.api.url=http://localhost:<port>/ (with the final slash
 * that Retrofit's base URL needs).
 */
JNIEXPORT jstring JNICALL
Java_com_vellefen_custom_eatorelaundry_Keys_getAPIUrl(JNIEnv *env, jobject instance)
{
    (void) instance;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        return NULL; /* exception pending */
    }
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL) {
        return NULL;
    }
    jstring key = (*env)->NewStringUTF(env, KEYS_API_URL_PROPERTY);
    jstring fallback = (*env)->NewStringUTF(env, KEYS_API_URL_DEFAULT);
    if (key == NULL || fallback == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, fallback);
}
