/*
 * Static helpers that pin the font scale, throttle taps and read the location state and an
 * AMapLocation fix. The tap guard keeps one static lastClickTime shared by every caller, so a tap
 * on one button also blocks a tap on another within the same second.
 */
package com.cyrator.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;

/**
 * Helpers used across the screens: fixed font scale, double-tap guard, location checks.
 */
public class Utils {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by all screens; it starts at 0, so the first tap always passes.
     */
    private static long lastClickTime;

    /**
     * Keeps text at its designed size whatever font size the system is set to.
     */
    public static void initFontScale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            // Only this context's Resources are updated; call it before views are inflated so
            // their text uses scale 1.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * True for a tap less than a second after the last one that passed.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Example: with taps at 10,000 and 10,400 ms, the second sees 400 < 1000 and returns true
        // without moving lastClickTime, so a tap at 11,100 passes.
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Whether the device's location service (GPS or network) is switched on.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A fix as "address,longitude,latitude" (type 1, the form the callers split), or "" when the
     * fix failed.
     */
    public static String getLocationStr(AMapLocation location, int type) {
        // Only error code 0 counts as a good fix.
        if (location == null || location.getErrorCode() != 0) {
            return "";
        }
        // Example: longitude 116.4 and latitude 39.9 give "address,116.4,39.9"; callers that split
        // on commas get the address as the first field only while it has no commas.
        return location.getAddress() + "," + location.getLongitude() + "," + location.getLatitude();
    }
}
