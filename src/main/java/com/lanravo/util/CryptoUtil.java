package com.lanravo.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with AES/CBC/PKCS5Padding under a key made from the given key text by SHA-256.
 * The output is Base64 of a random IV followed by the cipher text, so the same text encrypts
 * differently each time and still decrypts with the same key.
 */
public class CryptoUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final Cipher mCipher;
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * Throws when the platform has no AES cipher.
     */
    public CryptoUtil() throws GeneralSecurityException {
        mCipher = Cipher.getInstance(TRANSFORMATION);
    }

    public synchronized String encryptPassword(String aPlain, String aKey) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        mRandom.nextBytes(iv);
        mCipher.init(Cipher.ENCRYPT_MODE, keyFor(aKey), new IvParameterSpec(iv));
        byte[] encrypted = mCipher.doFinal(aPlain.getBytes(StandardCharsets.UTF_8));

        byte[] output = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    /**
     * Throws for text that encryptPassword did not make with this key.
     */
    public synchronized String decryptPassword(String aEncrypted, String aKey) throws Exception {
        byte[] input = Base64.decode(aEncrypted, Base64.NO_WRAP);
        byte[] iv = Arrays.copyOfRange(input, 0, IV_LENGTH);
        mCipher.init(Cipher.DECRYPT_MODE, keyFor(aKey), new IvParameterSpec(iv));
        byte[] decrypted = mCipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keyFor(String aKey) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(aKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
