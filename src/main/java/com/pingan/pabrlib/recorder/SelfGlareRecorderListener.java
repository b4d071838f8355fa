/*
 * Recorder events plus one more for the end of the glare recording.
 */
package com.pingan.pabrlib.recorder;

public interface SelfGlareRecorderListener extends RecorderListener {
    void onGlareRecordStop();
}
