/*
 * Host-supplied scene, user and aging flag; isSuitableAging reads the public field.
 */
package com.pingan.pabrlib.model;

/**
 * The host's parameters for a face check.
 */
public class FaceParam {
    public String sceneCode;
    public String userId;
    public String userType;
    public boolean suitableAging;

    public boolean isSuitableAging() {
        return suitableAging;
    }
}
