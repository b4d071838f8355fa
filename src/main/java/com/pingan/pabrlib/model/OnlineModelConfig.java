package com.pingan.pabrlib.model;

import java.io.Serializable;

/**
 * Server config of the online models, key "01001".
 */
public class OnlineModelConfig implements Serializable {
}
