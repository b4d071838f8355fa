/*
 * Singleton wrapper that creates the native pose detector lazily and serialises all access to it.
 * init may be called again: it releases the current native state and loads the given model on two
 * threads. detect forwards a camera frame with its size, rotation and lens side to the native
 * side.
 */
package com.pingan.pabrlib.check;

import com.pingan.pabrlib.nativeso.NativeConfig;
import com.pingan.pabrlib.nativeso.PoseDetectorNative;
import com.pingan.pabrlib.nativeso.PoseInfo;

/**
 * The one MNN face detector (PoseDetectorNative on libfacedetmnn) shared by the library.
 */
public class MnnFaceDetector {
    private static final MnnFaceDetector INSTANCE = new MnnFaceDetector();
    /**
     * Thread count passed to the native init.
     */
    private static final int NUM_THREAD = 2;
    private PoseDetectorNative detector;

    public static MnnFaceDetector getInstance() {
        return INSTANCE;
    }

    /**
     * A null config (no valid model files) fails at once.
     */
    public synchronized void init(NativeConfig.ModelFileConfig config, PoseDetector.PoseDetectorInitCallback callback) {
        if (config != null) {
            if (detector == null) {
                detector = new PoseDetectorNative();
            }
            // Frees any model loaded by an earlier init before loading again.
            detector.release();
            if (detector.init(config, NUM_THREAD)) {
                callback.initSuccess();
                return;
            }
        }
        // Reached both for a null config and for a failed native init, so the callback is called
        // exactly once either way.
        callback.initFail();
    }

    /**
     * Null before a successful init.
     */
    public synchronized PoseInfo detect(byte[] data, int width, int height, int degree, boolean isFront) {
        // Synchronized with init, so a frame never reaches the detector while it is being released
        // or reloaded.
        return detector == null ? null : detector.detect(data, width, height, degree, isFront);
    }
}
