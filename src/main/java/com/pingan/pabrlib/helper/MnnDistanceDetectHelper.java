/*
 * Feeds camera preview frames to the shared MnnFaceDetector and reports each outcome to the
 * callback given at construction: a PoseInfo goes to detectSuccess and a null result goes to
 * detectFail.
 */
package com.pingan.pabrlib.helper;

import android.hardware.Camera;

import com.pingan.pabrlib.check.MnnFaceDetector;
import com.pingan.pabrlib.check.PoseDetector;
import com.pingan.pabrlib.nativeso.PoseInfo;

/**
 * Runs the MNN pose detection on preview frames and hands each result to the callback.
 */
public class MnnDistanceDetectHelper {
    private final PoseDetector.PoseDetectorCallback callback;
    /**
     * Volatile so that a stop made on another thread is seen by the frame thread. Nothing here
     * clears it, so once stopped the helper stays stopped.
     */
    private volatile boolean stopped;

    public MnnDistanceDetectHelper(PoseDetector.PoseDetectorCallback callback) {
        this.callback = callback;
    }

    /**
     * Detects on one NV21 frame turned by degree; the front camera's frames are mirrored.
     * Frames after stopCheckMove are not checked.
     */
    public void detect(byte[] frame, int width, int height, int cameraId, boolean checkMove, int degree) {
        if (stopped) {
            return;
        }
        PoseInfo info = MnnFaceDetector.getInstance().detect(frame, width, height, degree,
                cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (info != null) {
            callback.detectSuccess(info);
        } else {
            callback.detectFail();
        }
    }

    public void stopCheckMove() {
        stopped = true;
    }
}
