/*
 * Reads device brand, model and OS release from android.os.Build.
 */
package com.pingan.pabrlib.util;

import android.os.Build;

public class DeviceUtils {

    public static String getBrandWithModel() {
        // The brand and model are joined by one space.
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
