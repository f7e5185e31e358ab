/*
 * Stand-in for the native CAD drawing engine behind com.LandaRex.Native.LandaRexNative, which is not
 * in this source and which no registry serves. It is not a renderer: it keeps a view (a scale and a
 * centre) and a counter of tag handles, and calls the helper back as the engine does; what no call
 * reads back (commands, folders, the tags themselves) it does not keep. The pom builds it with gcc
 * into target/native/liblandarexnative.so; whatever runs the bridge loads it first with
 * System.load, as the engine's host would.
 *
 * A view point is measured from the centre of the view: doc = centre + view * scale.
 * No state is held across a call back into Java, so the callback may call the engine again.
 */
#include <jni.h>
#include <sys/stat.h>

#define FN(name) Java_com_LandaRex_Native_LandaRexNative_##name

static float scale = 1, centreX = 0, centreY = 0;
static jlong lastHandle = 0;

static jfloatArray point(JNIEnv *env, float x, float y)
{
    jfloat xy[2] = { x, y };
    jfloatArray a = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, a, 0, 2, xy);
    return a;
}

/** Gives 1 when the file exists, 0 otherwise. */
JNIEXPORT jint JNICALL FN(nativeOpenFile)(JNIEnv *env, jclass cls, jobject helper, jstring path,
                                          jint openMode, jint flags)
{
    struct stat st;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    int found = stat(chars, &st) == 0 && S_ISREG(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return found ? 1 : 0;
}

JNIEXPORT void JNICALL FN(nativeSendStringToExecute)(JNIEnv *env, jclass cls, jobject helper, jstring cmd)
{
}

JNIEXPORT void JNICALL FN(nativeAddOpenFile)(JNIEnv *env, jclass cls, jobject helper, jstring folder)
{
}

JNIEXPORT void JNICALL FN(nativeInitWorkDir)(JNIEnv *env, jclass cls, jobject helper, jstring folder)
{
}

/** Goes back to the first view: scale 1 about the document's origin. */
JNIEXPORT jint JNICALL FN(nativeZoomAll)(JNIEnv *env, jclass cls, jobject helper)
{
    scale = 1;
    centreX = centreY = 0;
    return 1;
}

/** Centres the view on the window, its height the window's height; 0 for a window with no height. */
JNIEXPORT jint JNICALL FN(nativeZoomW)(JNIEnv *env, jclass cls, jobject helper,
                                       jfloat minX, jfloat minY, jfloat maxX, jfloat maxY)
{
    if (maxY == minY)
        return 0;
    scale = maxY > minY ? maxY - minY : minY - maxY;
    centreX = (minX + maxX) / 2;
    centreY = (minY + maxY) / 2;
    return 1;
}

JNIEXPORT jint JNICALL FN(nativeZoomCenter)(JNIEnv *env, jclass cls, jobject helper, jfloat x, jfloat y)
{
    centreX = x;
    centreY = y;
    return 1;
}

/** Sets the scale to the given height; 0 for a height that is not above 0. */
JNIEXPORT jint JNICALL FN(nativeZoomScale)(JNIEnv *env, jclass cls, jobject helper, jfloat height)
{
    if (!(height > 0))
        return 0;
    scale = height;
    return 1;
}

JNIEXPORT jfloatArray JNICALL FN(nativeViewToDoc)(JNIEnv *env, jclass cls, jobject helper, jfloat x, jfloat y)
{
    return point(env, centreX + x * scale, centreY + y * scale);
}

JNIEXPORT jfloatArray JNICALL FN(nativeDocToView)(JNIEnv *env, jclass cls, jobject helper, jfloat x, jfloat y)
{
    return point(env, (x - centreX) / scale, (y - centreY) / scale);
}

/** Gives a new tag its handle. */
JNIEXPORT jlong JNICALL FN(nativeDrawTag)(JNIEnv *env, jclass cls, jobject helper, jstring img,
                                          jfloat x, jfloat y, jfloat base)
{
    return ++lastHandle;
}

JNIEXPORT void JNICALL FN(nativeDeleteObject)(JNIEnv *env, jclass cls, jobject helper, jlong handle)
{
}

/** Runs the command by calling the helper's ImplementCommandEvent with it, as the engine does. */
JNIEXPORT void JNICALL FN(nativeDoCommand)(JNIEnv *env, jclass cls, jobject helper, jint cmd)
{
    jclass helperClass = (*env)->GetObjectClass(env, helper);
    jmethodID event = (*env)->GetMethodID(env, helperClass, "ImplementCommandEvent", "(I)V");
    (*env)->CallVoidMethod(env, helper, event, cmd);
}
