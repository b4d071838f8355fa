/*
 * Thin wrappers that fix AES/CBC/PKCS7Padding for byte encryption and decryption, and chain
 * RSAUtils with AESUtil to unwrap a key before decrypting a payload.
 */
package com.pingan.pabrlib.util;

public class EncryptUtil {


    public static String encryptKey(String key, byte[] data) throws Exception {
        // The key bytes are turned into a string by PabrBytesUtils before RSAUtils.encrypt uses
        // the caller's key.
        return RSAUtils.encrypt(key, PabrBytesUtils.byteArray2String(data));
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws  Exception {
        return AESUtil.encrypt(data, key, AESUtil.AES, AESUtil.AES_CBC_PKC);
    }


    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return AESUtil.decrypt(data, key, AESUtil.AES, AESUtil.AES_CBC_PKC);
    }


    /**
     * 用内置 RSA 公钥解出 AES 密钥，再解密数据
     */
    public static String decrypt(String key, String encyptedKey) throws Exception {
        String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArY8E2DIkAbK8MAW92bu9pGDrMU7qWlQ/4jzRKNPPhl33f+wmTS5bUbHuXd9aww6BZPPXBKvmy5cw66vq/c6tQ/zV88PxaFNVqJxYgoGKGuFqHLkHjq9+MjfU+WDR4B1Mm00C0T+DgC6tjlqpcY6o6G+jMMEixTutnfP2Rnm3cSULCxLFUGJlW1ZAQDNJoHQiU0gXHUFexr90DF9i7m+ZLL3TNMCItFL+B0yOqSL1W45+2D39EMM8xwEaSgELJTGhihDBzGiKGng8d9lB7Qgg5VN3pUaBnMOU9DfU+EUrZnr+NTUb663nTIGIuotvogPs93jDeUjCg2zOLgKSxGI6qwIDAQAB";
        // The parameter named key holds the Base64 payload, and encyptedKey holds the wrapped key
        // recovered here as Base64 text.
        String aesKey = RSAUtils.decrypt(publicKey, encyptedKey, true);
        // 解码
        byte[] keyBytes = Base64Utils.decode(aesKey);
        // 用解出的 AES 密钥解密数据
        byte[] secretKey = AESUtil.decrypt(Base64Utils.decode(key), keyBytes, AESUtil.AES, AESUtil.AES_CBC_PKC);
        // Decoded with the platform default charset.
        return new String(secretKey);
    }
}
