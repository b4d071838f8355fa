/*
 * Extends the base recording settings with camera, timing and check switches.
 */
package com.pingan.pabrlib.recorder;

/**
 * Recording of the glare liveness check, with the pose checks run on its frames.
 */
public class SelfGlareRecordConfig extends RecordConfig {

    public enum StopType {
        TIME, TNS, GLARE
    }

    /**
     * Starts as TIME; the booleans start false and the ints start at 0.
     */
    public StopType stopType = StopType.TIME;
    public boolean isRealTime;
    public int mCameraId;
    public int mDegree;
    public int checkInterval;
    public boolean enableFocus;
    public boolean enableFaceRule;
    public boolean enableGlareCheck;
}
