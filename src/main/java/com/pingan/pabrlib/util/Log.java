/*
 * Forwards log calls to android.util.Log, filling in the "Pabr" tag for the overloads that take
 * none; messages pass through unchanged.
 */
package com.pingan.pabrlib.util;

/**
 * Logcat output of the face library (tag "Pabr" when none is given).
 */
public class Log {
    private static final String TAG = "Pabr";

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }

    /**
     * A Throwable with no message is logged with the text "null", because String.valueOf turns the
     * null message into that word.
     */
    public static void e(Throwable t) {
        e(TAG, String.valueOf(t.getMessage()), t);
    }
}
