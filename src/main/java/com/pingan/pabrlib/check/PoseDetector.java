/*
 * Callback interfaces for the detector, one for each frame's result and one for model loading;
 * MnnFaceDetector.init calls exactly one of initSuccess or initFail.
 */
package com.pingan.pabrlib.check;

import com.pingan.pabrlib.nativeso.PoseInfo;

/**
 * Callbacks of the MNN pose detector.
 */
public interface PoseDetector {

    interface PoseDetectorCallback {
        void detectSuccess(PoseInfo info);

        void detectFail();
    }

    interface PoseDetectorInitCallback {
        void initSuccess();

        void initFail();
    }
}
