/*
 * Plain holder of a model's path, file name and sign.
 */
package com.pingan.pabrlib.model;

/**
 * A downloaded model file and its MD5 sign.
 */
public class DetectModelBean {
    public String path;
    public String modelName;
    public String sign;
}
