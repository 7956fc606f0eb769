/*
 * Stores a string encrypted in a private SharedPreferences file. saveEncrypted makes a fresh key,
 * encrypts using the package name, and writes the Base64 key and the ciphertext under two entries.
 * loadEncrypted reads both back and decrypts them. Every Throwable is swallowed, so failures show
 * only as false or defaultValue.
 */
package com.evlara.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsCrypto {
    public static boolean saveEncrypted(Context ctx, String prefName, String dataKey, String plainText, String keyKey) {
        boolean success = false;
        if (ctx == null) {
            return false;
        }
        try {
            String packageName = ctx.getPackageName();

            // A new key is made on each save, so the key and ciphertext entries are only valid as
            // a pair; both are written in the same commit.
            byte[] keyBytes = CryptoUtil.generateKey();

            String keyBase64 = new String(Base64Codec.encode(keyBytes));

            String ciphertext = CryptoUtil.encrypt(plainText, packageName, keyBytes);

            // If encryption returns null, nothing is written and false is returned.
            if (ciphertext != null && keyBase64 != null) {
                SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(keyKey, keyBase64);
                editor.putString(dataKey, ciphertext);
                // commit writes synchronously, and its result becomes the return value.
                success = editor.commit();
            }
        } catch (Throwable e) {
        }
        return success;
    }

    public static String loadEncrypted(Context ctx, String prefName, String dataKey, String keyKey, String defaultValue) {
        String result = defaultValue;
        if (ctx == null) {
            return defaultValue;
        }
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            if (prefs == null) {
                return defaultValue;
            }
            String ciphertext = prefs.getString(dataKey, null);
            if (ciphertext == null) {
                return defaultValue;
            }
            String keyBase64 = prefs.getString(keyKey, null);
            if (keyBase64 == null) {
                return defaultValue;
            }
            byte[] keyBytes = Base64Codec.decode(keyBase64.getBytes());
            if (keyBytes == null) {
                return defaultValue;
            }

            String packageName = ctx.getPackageName();
            String plain = CryptoUtil.decrypt(ciphertext, packageName, keyBytes);
            if (plain != null) {
                // Decrypted text is trimmed; a blank result counts as missing and yields
                // defaultValue.
                plain = plain.trim();
                if (plain.length() > 0) {
                    result = plain;
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }
}
