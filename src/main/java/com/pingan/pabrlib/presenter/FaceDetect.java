/*
 * Contract the detect page calls: lifecycle methods, error reporting, and one call per camera
 * preview frame.
 */
package com.pingan.pabrlib.presenter;

/**
 * The face check as the detect page drives it.
 */
public interface FaceDetect {
    void init();

    void start();

    void restart();

    void setError(String code, String message);

    void stop();

    void canceled();

    void onPreviewFrame(byte[] data, int previewWidth, int previewHeight, int degrees, int previewFormat);
}
