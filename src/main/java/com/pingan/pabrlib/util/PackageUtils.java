/*
 * Reports the host app's package name and version name through FaceDetectionApplication's context,
 * and the platform SDK level as decimal text.
 */
package com.pingan.pabrlib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pingan.pabrlib.FaceDetectionApplication;

/**
 * The host app's package, and the Android SDK level.
 */
public class PackageUtils {

    public static String getPackageName() {
        return FaceDetectionApplication.getContext().getPackageName();
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getVersionName() {
        Context context = FaceDetectionApplication.getContext();
        try {
            // An unknown package yields an empty string rather than an exception or null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
