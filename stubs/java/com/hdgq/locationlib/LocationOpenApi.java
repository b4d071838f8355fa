// Stand-in for the freight-tracking SDK's LocationOpenApi (not served): keeps the list of waybills being tracked.
package com.hdgq.locationlib;

import android.content.Context;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * start adds the waybills (by number) to the tracked list, stop removes them; both answer
 * onSuccess with the waybills still tracked, as an ArrayList. The vehicle, driver and remark
 * would go to the tracking service, which this stand-in has none of.
 */
public final class LocationOpenApi {

    private static final List<ShippingNoteInfo> TRACKED = new ArrayList<>();

    private LocationOpenApi() {
    }

    public static synchronized void start(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        for (ShippingNoteInfo info : shippingNoteInfos) {
            remove(info.getShippingNoteNumber());
            TRACKED.add(info);
        }
        listener.onSuccess(getTracked());
    }

    public static synchronized void stop(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        for (ShippingNoteInfo info : shippingNoteInfos) {
            remove(info.getShippingNoteNumber());
        }
        listener.onSuccess(getTracked());
    }

    /** The waybills being tracked now. */
    public static synchronized ArrayList<ShippingNoteInfo> getTracked() {
        return new ArrayList<>(TRACKED);
    }

    private static void remove(String number) {
        for (int i = TRACKED.size() - 1; i >= 0; i--) {
            String tracked = TRACKED.get(i).getShippingNoteNumber();
            if (tracked == null ? number == null : tracked.equals(number)) {
                TRACKED.remove(i);
            }
        }
    }
}
