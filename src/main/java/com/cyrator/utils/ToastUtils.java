/*
 * Holds a context and a text and shows them as a short toast when show() is called.
 */
package com.cyrator.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast: new ToastUtils(context, text).show(). A null or empty text shows nothing.
 */
public class ToastUtils {
    private final Context context;
    private final String text;

    public ToastUtils(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public void show() {
        // The null and empty guard lets callers pass server messages straight in.
        if (text != null && !text.isEmpty()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
