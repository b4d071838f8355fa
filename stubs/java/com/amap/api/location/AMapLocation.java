// Stand-in for AMap's AMapLocation (not served): an Android Location with an error code (0 = a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** Error codes: no location permission; no provider enabled. */
    static final int NO_PERMISSION = 12, NO_PROVIDER = 13;

    private final int errorCode;

    AMapLocation(Location fix) {
        super(fix);
        this.errorCode = 0;
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The stand-in looks up no address (AMap's online service), so it is always empty. */
    public String getAddress() {
        return "";
    }
}
