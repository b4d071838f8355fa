// Stand-in for AMap's location client (not served): one fix from Android's LocationManager, sent to the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * startLocation() takes the last known fix of the network, GPS or passive provider (in that order);
 * without one it waits for a single update from the first enabled of the network and GPS
 * providers. A missing permission or no enabled provider is reported as an AMapLocation with an
 * error code. No address is looked up (that is AMap's online service).
 */
public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean destroyed;

    private final LocationListener update = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            manager.removeUpdates(this);
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** The only mode there is locates network first, so the option changes nothing here. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        try {
            for (String provider : PROVIDERS) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    deliver(new AMapLocation(fix));
                    return;
                }
            }
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestSingleUpdate(provider, update, Looper.getMainLooper());
                    return;
                }
            }
            deliver(new AMapLocation(AMapLocation.NO_PROVIDER));
        } catch (SecurityException e) {
            deliver(new AMapLocation(AMapLocation.NO_PERMISSION));
        }
    }

    private void deliver(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        manager.removeUpdates(update);
    }
}
