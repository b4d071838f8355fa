/*
 * Enlarges TextView text for the aging mode.
 */
package com.pingan.pabrlib.helper;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sizes for the aging (large text) mode.
 */
public class ViewSizeHelper {
    private static final float AGING_TEXT_SCALE = 1.3f;

    public ViewSizeHelper(Context context) {
    }

    public void setTextForAging(TextView textView) {
        // getTextSize is in pixels, hence COMPLEX_UNIT_PX. Each call scales the current size
        // again, so 20px becomes 26px and then 33.8px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * AGING_TEXT_SCALE);
    }
}
