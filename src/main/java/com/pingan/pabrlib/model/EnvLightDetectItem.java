package com.pingan.pabrlib.model;

/**
 * Server config of a check, key "00003".
 */
public class EnvLightDetectItem extends DetectItem {
}
