/*
 * Encrypts and decrypts strings with AES-GCM. The output is Base64 of the 12-byte IV followed by
 * the GCM output, which is the cipher text with its 16-byte tag. encrypt and decrypt must get the
 * same key bytes, such as those from createSecretKeyBytes. For example, a 5-byte plain text seals
 * to 21 bytes, giving 33 bytes with the IV and 44 Base64 characters. encrypt throws on failure
 * while decrypt returns null.
 */
package com.velvino.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a random 12-byte IV put in front of the cipher text, all Base64 encoded.
 */
public class SecurityUtils {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * 12 bytes is the IV length GCM takes without extra derivation; decrypt relies on the same
     * constant to split the input.
     */
    private static final int IV_LENGTH = 12;
    /**
     * A 128-bit tag adds 16 bytes to every cipher text.
     */
    private static final int TAG_BITS = 128;
    /**
     * Shared by all callers and used only for IVs.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * The SHA-256 digest of the text's UTF-8 bytes, a 32-byte AES key.
     */
    public static byte[] createSecretKeyBytes(String text) {
        try {
            // SHA-256 always gives 32 bytes, so any text yields a key AES accepts; a null text
            // throws before hashing.
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(byte[] key, String plain) {
        try {
            // A fresh random IV per call means the same plain text encrypts differently each time.
            // GCM needs a new IV under a given key for every message.
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // copyOf both keeps the IV at the front and sizes the array; arraycopy then places the
            // sealed bytes after it.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null on any failure: wrong key, altered or non-Base64 data, or a null argument.
     */
    public static String decrypt(byte[] key, String data) {
        try {
            // A null or non-Base64 string throws here and ends in the catch below.
            byte[] in = Base64.getDecoder().decode(data);
            // Input of 12 bytes or fewer can't hold an IV and any sealed bytes, so it is turned
            // away before the cipher runs.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read in place from the first 12 bytes, without copying.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            // doFinal checks the tag over the rest of the bytes. A wrong key or altered data
            // throws here, so no plain text comes back unless the tag matches.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
