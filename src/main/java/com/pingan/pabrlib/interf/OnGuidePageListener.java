/*
 * Actions of the guide page: start, view the agreement, or cancel.
 */
package com.pingan.pabrlib.interf;

public interface OnGuidePageListener {
    void startDetect();

    void seeAgreement();

    void cancel();
}
