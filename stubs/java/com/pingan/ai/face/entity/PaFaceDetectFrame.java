package com.pingan.ai.face.entity;

/**
 * Stand-in for the face SDK's camera frame (the SDK can't be had): an NV21 frame, its size and
 * orientation in degrees.
 */
public class PaFaceDetectFrame {
    public byte[] frame;
    public int frameWidth;
    public int frameHeight;
    public int frameOri;
}
