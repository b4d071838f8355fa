/*
 * Singleton that init fills with the application context and the current FaceParam. The getters
 * read that param's fields and return null before init.
 */
package com.pingan.pabrlib;

import android.content.Context;

import com.pingan.pabrlib.model.FaceParam;

/**
 * Entry of the face library: keeps the host's context and the FaceParam of the current check.
 */
public class FaceInitiator {
    private static final FaceInitiator INSTANCE = new FaceInitiator();
    private FaceParam faceParam;

    public static FaceInitiator getInstance() {
        return INSTANCE;
    }

    public void init(Context context, FaceParam faceParam) {
        // Stores the application context and not the screen that was passed, so the static holder
        // does not keep an Activity alive.
        FaceDetectionApplication.context = context.getApplicationContext();
        // Each init replaces the previous check's parameters.
        this.faceParam = faceParam;
    }

    public FaceParam getFaceParam() {
        return faceParam;
    }

    public String getSceneCode() {
        return faceParam == null ? null : faceParam.sceneCode;
    }

    public String getUserId() {
        return faceParam == null ? null : faceParam.userId;
    }

    public String getUserType() {
        return faceParam == null ? null : faceParam.userType;
    }
}
