/*
 * Full-screen-blocking, non-cancelable progress dialog whose width is sized from the shorter
 * screen edge.
 */
package com.pingan.pabrlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.pingan.pabrlib.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity) {
        super(activity, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_loading);
        adjustSize();
        this.setCancelable(false);
    }

    private void adjustSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Uses the shorter edge so the size is the same in portrait and landscape; e.g. 1080 x
        // 2340 gives 1080 * 3 / 7 = 462 pixels.
        int screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        params.width = screenWidth * 3 / 7;
        window.setAttributes(params);

    }
}
