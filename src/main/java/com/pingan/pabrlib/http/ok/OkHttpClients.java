/*
 * One shared OkHttp client serves all requests, so connections are pooled. It uses 15-second
 * connect and 30-second read timeouts.
 */
package com.pingan.pabrlib.http.ok;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClients {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient defaultClient() {
        return CLIENT;
    }
}
