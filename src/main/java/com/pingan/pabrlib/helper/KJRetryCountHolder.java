/*
 * Singleton that keeps the last count in a volatile field, so a write from one thread is seen by
 * readers on another.
 */
package com.pingan.pabrlib.helper;

/**
 * How many more checks the server allows (availableCount of its last answer).
 */
public class KJRetryCountHolder {
    private static final KJRetryCountHolder INSTANCE = new KJRetryCountHolder();
    /**
     * Starts at 0 until setCount is first called.
     */
    private volatile int count;

    public static KJRetryCountHolder getInstance() {
        return INSTANCE;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
