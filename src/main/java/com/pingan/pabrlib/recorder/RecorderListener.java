/*
 * Recorder events: start, stop with who stopped it, and failure.
 */
package com.pingan.pabrlib.recorder;

public interface RecorderListener {
    void onRecordStart();

    void onRecordStop(boolean byUser);

    void onException(Throwable t);
}
