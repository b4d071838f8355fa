/*
 * Thin wrapper that forwards error messages to android.util.Log.e.
 */
package com.cyrator.utils;

import android.util.Log;

/**
 * Log output.
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
