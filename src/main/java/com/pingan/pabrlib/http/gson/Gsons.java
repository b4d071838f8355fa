/*
 * One shared Gson instance; Gson can be used from several threads.
 */
package com.pingan.pabrlib.http.gson;

import com.google.gson.Gson;

public class Gsons {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
