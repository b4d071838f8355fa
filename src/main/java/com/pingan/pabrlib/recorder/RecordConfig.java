/*
 * Plain settings for a recording, all defaulting to null or 0; toString prints every field.
 */
package com.pingan.pabrlib.recorder;

/**
 * What VideoRecorder records: NV21 frames of mWidth x mHeight into the MP4 file mOutputPath.
 * overtimeMillis > 0 bounds the recording time.
 */
public class RecordConfig {
    public String mOutputPath;
    /**
     * Width and height also size the VideoEncoder's format.
     */
    public int mWidth;
    public int mHeight;
    public long overtimeMillis;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{mOutputPath=" + mOutputPath + ", mWidth=" + mWidth
                + ", mHeight=" + mHeight + ", overtimeMillis=" + overtimeMillis + "}";
    }
}
