/*
 * Singleton that writes tracking events to the log under one tag.
 */
package com.pingan.pabrlib.helper;

import com.pingan.pabrlib.model.ModelWrapper;
import com.pingan.pabrlib.model.ServerResult;
import com.pingan.pabrlib.util.Log;

/**
 * Tracking events of the face check. An event id is its format filled with the arguments.
 */
public class EventManager {
    private static final String TAG = "PabrEvent";
    private static final EventManager INSTANCE = new EventManager();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void onInitFailed(String code) {
        Log.e(TAG, "init failed: " + code);
    }

    public void onUserCancel() {
        Log.d(TAG, "user cancel");
    }

    /**
     * The format's last %s takes Success or Fail from the result code ("0" is success).
     */
    public void onSeverResultEvent(String format, ModelWrapper<ServerResult> result, String... args) {
        // Example: format "upload_%s_%s" with args {"face"} and result code "0" gives values
        // {"face", "Success"} and the id "upload_face_Success".
        Object[] values = new Object[args.length + 1];
        System.arraycopy(args, 0, values, 0, args.length);
        // Any code other than "0", null included, counts as Fail.
        values[args.length] = "0".equals(result.code) ? "Success" : "Fail";
        onEvent(format, result.msg, values);
    }

    public void onEvent(String format, String msg, Object... idArgs) {
        // String.format throws MissingFormatArgumentException when the format has more specifiers
        // than idArgs, and ignores extra arguments.
        Log.d(TAG, String.format(format, idArgs) + ": " + msg);
    }
}
