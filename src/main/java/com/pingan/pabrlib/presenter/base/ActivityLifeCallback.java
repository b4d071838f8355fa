/*
 * Lifecycle hooks that a presenter receives from its page.
 */
package com.pingan.pabrlib.presenter.base;

public interface ActivityLifeCallback {
    void onResume();

    void onPause();

    void onDestroy();
}
