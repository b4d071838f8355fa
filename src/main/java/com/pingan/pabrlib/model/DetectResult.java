package com.pingan.pabrlib.model;

/**
 * Result of the face check.
 */
public class DetectResult {
}
