/*
 * Public static fields with no defaults; they are null until the host assigns them.
 */
package com.pingan.pabrlib;

/**
 * Keys and ids the host app gives the library; BaseClients sends them with every request.
 */
public class Global {
    public static String appKey;
    public static String systemId;
    public static String deviceId;
    public static String appId;
}
