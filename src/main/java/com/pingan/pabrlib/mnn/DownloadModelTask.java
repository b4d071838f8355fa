/*
 * State of one download; isFinish is a plain flag that stays false until set.
 */
package com.pingan.pabrlib.mnn;

/**
 * Download of one MNN model file.
 */
public class DownloadModelTask {
    public boolean isFinish;
}
