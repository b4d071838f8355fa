/*
 * Static helpers that generate AES key bytes and encrypt or decrypt byte arrays through
 * javax.crypto. encrypt and decrypt wrap raw key bytes in a SecretKeySpec. When the transformation
 * name contains CBC they pass the IV built from IV_STRING, so data round-trips only when both
 * sides use the same transformation and key. generateKey uses the default provider on Android P
 * and later and requests BC on earlier versions.
 */
package com.pingan.pabrlib.util;

import android.os.Build;
import android.util.Base64;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密算法，默认 AES/CBC/PKCS7Padding方式
 */
public class AESUtil {
    public static final String AES = "AES";
    public static final String BC = "BC";
    public static final int KEYSIZE = 128;
    public static final String AES_CBC_PKC = "AES/CBC/PKCS7Padding";
    public static final String AES_ECB_PKC = "AES/ECB/PKCS7Padding";

    public static final String TAG = "PabrAESUtil";
    private static String charset = "UTF-8";
    /**
     * 16 ASCII characters give 16 UTF-8 bytes, the AES block size that a CBC IV must match.
     */
    private static final String IV_STRING = "16BytesLength111";

    public static byte[] initSalt() throws Exception {
        SecureRandom secureRandom = new SecureRandom();
        // 默认长度8
        return secureRandom.generateSeed(8);
    }

    public static byte[] generateKey() throws Exception {
        // 128 bits gives a 16-byte encoded key.
        return generateKey(KEYSIZE, AES);

    }

    /**
     * Same as generateKey except that it always uses the default provider.
     */
    public static byte[] initKey(int size, String algorithm) throws Exception {
        KeyGenerator kg;
        try {
            kg = KeyGenerator.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "不存在此种对称密钥算法：" + algorithm);
            throw new Exception("不存在此种对称密钥算法：" + algorithm, e);
        }

        kg.init(size);
        SecretKey secretKey = kg.generateKey();
        return secretKey.getEncoded();
    }

    public static byte[] generateKey(int size, String algorithm) throws Exception {
        KeyGenerator kg;
        try {
            // Versions before P ask for the BC provider by name, which adds
            // NoSuchProviderException; both failures are rethrown as a plain Exception with the
            // cause kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                kg = KeyGenerator.getInstance(algorithm);
            } else {
                kg = KeyGenerator.getInstance(algorithm, BC);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "不存在此种对称密钥算法：" + algorithm);
            throw new Exception("不存在此种对称密钥算法：" + algorithm, e);
        } catch (NoSuchProviderException e) {
            Log.d(TAG, "NoSuchProviderException：BouncyCastleProvider");
            throw new Exception("NoSuchProviderException：BouncyCastleProvider", e);
        }

        kg.init(size);
        SecretKey secretKey = kg.generateKey();
        return secretKey.getEncoded();
    }

    public static Key getSecretKey(byte[] salt, String algorithm) throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance(algorithm);
        // Uses the generator's default key size, with randomness drawn from a SecureRandom seeded
        // with salt.
        kg.init(new SecureRandom(salt));
        return kg.generateKey();
    }

    /**
     * CBC
     *
     * @param algorithm    Cipher.getInstance传入的算法、模式、填充方式
     */
    public static byte[] encrypt(byte[] data, byte[] key, String keyAlgorithm, String algorithm) throws Exception {
        Key k = toKey(key, keyAlgorithm);
        Cipher cipher;
        // Only transformations containing CBC get the IV; others, such as AES_ECB_PKC, are
        // initialized with the key alone.
        if (algorithm.contains("CBC")) {
            byte[] iv = IV_STRING.getBytes(charset);//设置CBC初始向量
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, k, ivspec);
        } else {
            cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, k);
        }
        // PKCS7 always pads: a 16-byte input becomes 32 bytes of ciphertext, and a 5-byte input
        // becomes 16.
        return cipher.doFinal(data);
    }

    /**
     * 和encrypt成对使用
     * CBC
     */
    public static byte[] decrypt(byte[] data, byte[] key, String keyAlgorithm, String algorithm) throws Exception {
        Key k = toKey(key, keyAlgorithm);
        Cipher cipher;
        if (algorithm.contains("CBC")) {
            byte[] iv = IV_STRING.getBytes(charset);//设置CBC初始向量
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, k, ivspec);
        } else {
            cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, k);
        }
        // A wrong key, IV or corrupted input normally fails here in the padding check and throws
        // instead of returning garbage.
        return cipher.doFinal(data);
    }

    public static Key toKey(byte[] key, String algorithm) throws Exception {
        // 生成密钥
        return new SecretKeySpec(key, algorithm);
    }

    /**
     * 字符串解码
     */
    public static byte[] decryptBASE64(String data) throws Exception {
        // NO_WRAP expects one unbroken line of Base64; malformed input makes Base64.decode throw
        // IllegalArgumentException.
        return Base64.decode(data, Base64.NO_WRAP);

    }
}
