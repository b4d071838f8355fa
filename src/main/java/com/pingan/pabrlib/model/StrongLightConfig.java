package com.pingan.pabrlib.model;

import java.io.Serializable;

/**
 * Strong light config of key "00001".
 */
public class StrongLightConfig implements Serializable {
}
