/*
 * Callback for a page that handles the back press itself.
 */
package com.pingan.pabrlib.interf;

public interface OnActivityBackInterface {
    void onBackPress();
}
