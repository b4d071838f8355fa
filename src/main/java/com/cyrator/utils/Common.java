/*
 * Two static helpers the screens call when putting server values into views.
 */
package com.cyrator.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small text helpers shared by the screens.
 */
public class Common {

    /**
     * null becomes "", so the value can go straight into a form or a view.
     */
    public static String shiFouNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * Epoch milliseconds as local date and time, e.g. "2024-05-01 08:30:00".
     */
    public static String ms2Date(long ms) {
        // A new formatter is made per call, so callers on different threads share no
        // SimpleDateFormat state; the output uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }
}
