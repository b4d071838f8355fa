/*
 * intervalMillis is public. The near/far flag and average ratio are private with getters and
 * default to false and 0 when never set.
 */
package com.pingan.pabrlib.model;

/**
 * Server config of the near/far step, key "00011".
 */
public class LandmarkDetectItem extends DetectItem {
    public int intervalMillis;
    private boolean pullFarAndPullClose;
    private float avgRatio;

    public boolean isPullFarAndPullClose() {
        return pullFarAndPullClose;
    }

    public float getAvgRatio() {
        return avgRatio;
    }
}
