package com.pingan.pabrlib.model;

/**
 * Server config of a check, key "00001" (livingConfig).
 */
public class SelfGlareDetectItem extends DetectItem {
}
