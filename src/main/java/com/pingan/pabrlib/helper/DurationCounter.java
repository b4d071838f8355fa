package com.pingan.pabrlib.helper;

/**
 * Counts how long a detect step takes.
 */
public class DurationCounter {
}
