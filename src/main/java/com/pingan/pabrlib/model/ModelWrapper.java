/*
 * Adds a typed model to the code and msg it inherits.
 */
package com.pingan.pabrlib.model;

/**
 * A server answer: code ("0" is success), msg and the model.
 */
public class ModelWrapper<T> extends ServerConfig {
    public T model;

    public ModelWrapper(String code) {
        this.code = code;
    }
}
