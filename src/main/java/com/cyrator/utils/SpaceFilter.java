/*
 * Strips ordinary spaces from edits made in a text field.
 */
package com.cyrator.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that drops spaces from what is typed or pasted.
 */
public class SpaceFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted range start..end is examined; text already in dest is left alone.
        String text = source.subSequence(start, end).toString();
        if (text.contains(" ")) {
            return text.replace(" ", "");
        }
        // Returning null tells the framework to accept the input unchanged.
        return null;
    }
}
