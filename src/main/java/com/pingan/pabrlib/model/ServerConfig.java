/*
 * Two public strings, null until filled, hold the answer's status.
 */
package com.pingan.pabrlib.model;

/**
 * The server's answer to getConfig: the envelope's code ("0" is success) and msg.
 */
public class ServerConfig {
    public String code;
    public String msg;
}
