package com.pingan.pabrlib.model;

/**
 * Server config of a check, key "00101".
 */
public class KjGlareDetectItem extends DetectItem {
}
