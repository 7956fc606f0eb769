/*
 * Encrypts and decrypts text so that only the same package name and key can undo it. encrypt turns
 * UTF-8 text into base64 cipher text, decrypt reverses both steps, and both build their cipher
 * through the shared helper.
 */
package com.evlara.android;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-128/CBC for PrefsCrypto; the IV comes from the package name, the text is base64. */
public class CryptoUtil {
    public static byte[] generateKey() {
        // Sixteen bytes make an AES-128 key.
        return RandomUtils.nextBytes(16);
    }

    public static String encrypt(String plainText, String packageName, byte[] key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, packageName, key).doFinal(plainText.getBytes("UTF-8"));
            return new String(Base64Codec.encode(out));
        } catch (Exception e) {
            // Any failure, such as null text or a key of the wrong length, gives null instead of
            // an exception; decrypt does the same.
            return null;
        }
    }

    public static String decrypt(String cipherText, String packageName, byte[] key) {
        try {
            byte[] in = Base64Codec.decode(cipherText.getBytes());
            return new String(cipher(Cipher.DECRYPT_MODE, packageName, key).doFinal(in), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String packageName, byte[] key) throws Exception {
        // MD5 gives 16 bytes, the block size that AES-CBC needs for its IV.
        byte[] iv = MessageDigest.getInstance("MD5").digest(packageName.getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
