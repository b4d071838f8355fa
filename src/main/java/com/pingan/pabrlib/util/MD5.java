/*
 * Computes a file's MD5 digest and renders it as hex text, logging any read or digest failure
 * through Log.e.
 */
package com.pingan.pabrlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lower-case hex MD5 of the file, null when it can't be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads the file in 8 KB chunks, so a large file is never held whole in memory; read
            // returns -1 at the end, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // "%02x" keeps the leading zero and prints each signed byte as unsigned, so 0x0a
                // gives "0a" and -1 gives "ff"; the 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(e);
            return null;
        }
    }
}
