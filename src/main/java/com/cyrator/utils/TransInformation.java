/*
 * Display transformation for a text field: each character of getOriginal is drawn as the one at
 * the same index in getReplacement.
 */
package com.cyrator.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows lower-case letters as upper case (ID numbers ending in x, licence plates); the text
 * itself is kept as typed.
 */
public class TransInformation extends ReplacementTransformationMethod {
    /**
     * LOWER and UPPER must stay the same length and in matching order, index for index; 'x' at
     * index 23 maps to 'X'.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
