/*
 * Encodes bytes as Base64 text without line breaks, the form RSAUtils returns its sealed output
 * in.
 */
package com.pingan.pabrlib.util;

import android.util.Base64;

public class PabrBytesUtils {

    /**
     * Bytes as Base64 text (Base64Utils.decode turns it back).
     */
    public static String byteArray2String(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
