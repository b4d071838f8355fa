/*
 * Keeps at most one repeating report on the main looper for the waybills in shippingNoteInfos.
 * startTimer replaces any earlier timer, and the Runnable re-posts itself each interval until the
 * list is empty, at which point it drops itself. stopTimer cancels it at any time.
 */
package com.cyrator.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application. Holds the waybills being tracked after pick-up and, while any are,
 * reports them to the freight-tracking SDK again every interval the SDK asked for.
 */
public class CustomApplication extends Application {

    /**
     * Public, and replaced whole by onSuccess, so anyone holding an earlier reference keeps the
     * old list.
     */
    public ArrayList<ShippingNoteInfo> shippingNoteInfos = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable report;

    public void startTimer(Context context, final long interval) {
        stopTimer();
        // The screen that asks may be long closed when the timer fires: report under the app's own context.
        final Context appContext = context.getApplicationContext();
        report = new Runnable() {
            @Override
            public void run() {
                if (shippingNoteInfos.isEmpty()) {
                    // Clearing report makes a later stopTimer a no-op; startTimer must be called
                    // again to resume.
                    report = null;
                    return;
                }
                // The waybill numbers identify what is tracked; vehicle and driver went with the first start.
                LocationOpenApi.start(appContext, "", "", "运单",
                        shippingNoteInfos.toArray(new ShippingNoteInfo[shippingNoteInfos.size()]), new OnResultListener() {
                            @Override
                            public void onSuccess(List<ShippingNoteInfo> pendingShippingNoteList) {
                                // The list the SDK returns becomes the next run's input, and an
                                // empty one ends the timer on the next tick. On failure the list
                                // stays and is sent again.
                                shippingNoteInfos = new ArrayList<>(pendingShippingNoteList);
                            }

                            @Override
                            public void onFailure(String code, String message) {
                            }
                        });
                handler.postDelayed(this, interval);
            }
        };
        // The first report comes one interval after the call, not at once.
        handler.postDelayed(report, interval);
    }

    public void stopTimer() {
        if (report != null) {
            handler.removeCallbacks(report);
            report = null;
        }
    }
}
