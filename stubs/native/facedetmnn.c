/*
 * Stand-in for libfacedetmnn, the MNN face/pose detector behind PoseDetectorNative (the library and
 * its models can't be had). init gives a handle when the model files it is given exist (the landmark
 * model at least), detect hands back a PoseInfo for a whole NV21 frame on a live handle, release frees
 * the handle. No face is really looked for.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define HANDLE_MAGIC 0x4d4e4e31

typedef struct {
    int magic;
    int numThread;
} Detector;

/* 1 when path is null (model not used), 2 when it names a readable file, 0 otherwise */
static int model_state(JNIEnv *env, jstring path) {
    if (path == NULL) {
        return 1;
    }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) {
        return 0;
    }
    fclose(file);
    return 2;
}

static Detector *live(jlong ptr) {
    Detector *detector = (Detector *) (intptr_t) ptr;
    return detector != NULL && detector->magic == HANDLE_MAGIC ? detector : NULL;
}

JNIEXPORT jlong JNICALL Java_com_pingan_pabrlib_nativeso_PoseDetectorNative_init(
        JNIEnv *env, jobject self, jstring ultraFacePath, jstring ultraFaceMD5, jstring landmarkPath,
        jstring landmarkMD5, jstring colorDetectionPath, jstring colorDetectionMD5, jint numThread) {
    if (model_state(env, ultraFacePath) == 0 || model_state(env, landmarkPath) != 2
            || model_state(env, colorDetectionPath) == 0) {
        return 0;
    }
    Detector *detector = malloc(sizeof(Detector));
    if (detector == NULL) {
        return 0;
    }
    detector->magic = HANDLE_MAGIC;
    detector->numThread = numThread;
    return (jlong) (intptr_t) detector;
}

JNIEXPORT jobject JNICALL Java_com_pingan_pabrlib_nativeso_PoseDetectorNative_detect(
        JNIEnv *env, jobject self, jlong ptr, jbyteArray data, jint width, jint height, jint ratio,
        jboolean isFront) {
    if (live(ptr) == NULL || data == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, data) < width * height * 3 / 2) {
        return NULL;
    }
    jclass poseInfo = (*env)->FindClass(env, "com/pingan/pabrlib/nativeso/PoseInfo");
    if (poseInfo == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, poseInfo, "<init>", "()V");
    return init == NULL ? NULL : (*env)->NewObject(env, poseInfo, init);
}

JNIEXPORT jboolean JNICALL Java_com_pingan_pabrlib_nativeso_PoseDetectorNative_release(
        JNIEnv *env, jobject self, jlong ptr) {
    Detector *detector = live(ptr);
    if (detector == NULL) {
        return JNI_FALSE;
    }
    detector->magic = 0;
    free(detector);
    return JNI_TRUE;
}
