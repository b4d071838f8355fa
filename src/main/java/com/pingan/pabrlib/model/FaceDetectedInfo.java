/*
 * Data of the accepted face image, filled before the upload call.
 */
package com.pingan.pabrlib.model;

/**
 * The face image that passed the check, for uploadLiveDetectResult.
 */
public class FaceDetectedInfo {
    public String imageDigest;
    public int abcW;
    public int abcH;
    public float bright;
    public String recognizedImage;
}
