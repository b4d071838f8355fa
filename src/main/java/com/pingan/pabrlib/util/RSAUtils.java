/*
 * Seals data with an RSA public key and opens data sealed by the matching private key. The key and
 * sealed text go in as Base64, and the result comes back as Base64 or UTF-8 text. Each call builds
 * its own Cipher, so calls share no state.
 */
package com.pingan.pabrlib.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 padding) with a Base64 X.509 public key; the sealed texts are Base64.
 */
public class RSAUtils {
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    public static String encrypt(String publicKey, String data) throws Exception {
        return encrypt(publicKey, data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * With PKCS#1 padding one block holds at most the key size in bytes minus 11, so a 2048-bit
     * key takes up to 245 bytes; longer data makes doFinal throw.
     */
    public static String encrypt(String publicKey, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
        return PabrBytesUtils.byteArray2String(cipher.doFinal(data));
    }

    /**
     * Opens data the server sealed with its private key. base64Result gives the opened bytes as
     * Base64 (for binary keys), else as UTF-8 text.
     */
    public static String decrypt(String publicKey, String data, boolean base64Result) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, toPublicKey(publicKey));
        byte[] plain = cipher.doFinal(Base64Utils.decode(data));
        return base64Result ? PabrBytesUtils.byteArray2String(plain) : new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * Decodes the Base64 text and parses the bytes as a DER X.509 SubjectPublicKeyInfo; malformed
     * input throws from generatePublic.
     */
    private static PublicKey toPublicKey(String publicKey) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Utils.decode(publicKey)));
    }
}
