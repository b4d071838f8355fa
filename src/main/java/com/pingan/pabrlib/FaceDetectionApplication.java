/*
 * Holds the application context in a package-private static that only FaceInitiator.init writes;
 * it is null until then.
 */
package com.pingan.pabrlib;

import android.content.Context;

/**
 * The host application's context, as handed over by FaceInitiator.init.
 */
public class FaceDetectionApplication {
    static Context context;

    public static Context getContext() {
        return context;
    }
}
