package com.pingan.pabrlib.model;

import java.io.Serializable;

/**
 * Server config, key "00005".
 */
public class DetectConfig implements Serializable {
}
