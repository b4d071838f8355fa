/*
 * Keeps host and env as mutable statics and builds URLs by appending a path to host.
 */
package com.pingan.pabrlib.http;

/**
 * Server of the face library. In the "none" environment no request is sent (see BaseClients.send).
 */
public class HttpUrls {
    public static final String ENV_NONE = "none";
    public static String env;
    public static String host;

    public static String getHostURL(String path) {
        // This is plain concatenation, so path needs its leading slash.
        return host + path;
    }

    public static boolean isNoneEnv() {
        return ENV_NONE.equals(env);
    }

    public static String getUploadUrl() {
        return getHostURL("/upload");
    }
}
