/*
 * Stores strings in the private "ztsdk" preferences file. putSecret and getSecret add AES-GCM on
 * top of that store, using a key that secretKey generates once and then reuses from the Android
 * keystore. A secret is saved as base64 IV, a colon, then base64 ciphertext, and getSecret splits
 * it the same way.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The SDK's saved values (accounts, passwords, auth code), in one preferences file. Passwords are
 * kept encrypted under a key that stays in the Android keystore.
 */
public class ZTSharedPrefs {
    private static final String PREFS_NAME = "ztsdk";
    private static final String KEY_ALIAS = "ztsdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putPair(Context context, String key, String value) {
        // commit writes synchronously, so a read right after sees the value.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // A missing key gives "", the same empty-value convention as IZTLibBase.UserInfo.
        return prefs(context).getString(key, "");
    }

    public static void deleteValue(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    /**
     * Saves a password as its AES-GCM ciphertext and IV; nothing is saved if the keystore fails.
     */
    public static void putSecret(Context context, String key, String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher generates a fresh one, which must be saved with the
            // ciphertext for decryption to work.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
            // The stored value looks like ivBase64:cipherBase64; the Base64 alphabet has no ':',
            // so the separator can't be confused with either part.
            putPair(context, key, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(sealed, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A password saved by putSecret, or "" when none is saved or it can't be decrypted.
     */
    public static String getSecret(Context context, String key) {
        // An unset key gives "", and splitting it yields one element, so saved[1] throws and the
        // catch returns "".
        String[] saved = getString(context, key).split(":");
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(),
                    new GCMParameterSpec(128, Base64.decode(saved[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(saved[1], Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKey secretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Reusing the alias keeps earlier secrets decryptable; a new key would make getSecret
        // return "" for all of them.
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
