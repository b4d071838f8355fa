package com.pingan.pabrlib.nativeso;

/**
 * The pose found on one frame; libfacedetmnn builds it.
 */
public class PoseInfo {
}
