package com.pingan.pabrlib.model;

import java.io.Serializable;

/**
 * One check of the face flow, as the server configures it.
 */
public class DetectItem implements Serializable {
}
