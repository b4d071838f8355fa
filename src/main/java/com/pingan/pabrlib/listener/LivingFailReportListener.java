/*
 * Result callback without data: onSuccess or onFail.
 */
package com.pingan.pabrlib.listener;

public interface LivingFailReportListener {
    void onSuccess();

    void onFail();
}
