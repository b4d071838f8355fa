/*
 * Gives a screen a white status bar with dark icons.
 */
package com.cyrator.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Status bar styling: a white bar with dark icons and text.
 */
public class SystemUtil {

    public static void setStatus(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        // Replaces any system UI flags already set on the decor view; the light flag turns the
        // icons dark so they stay visible on white.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
