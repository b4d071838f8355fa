package com.pingan.pabrlib.model;

/**
 * Server config of a check, key "00002".
 */
public class LivingDetectItem extends DetectItem {
}
