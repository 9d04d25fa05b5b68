/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. encrypt draws a fresh
 * 16-byte IV, puts it in front of the cipher text and Base64-encodes the whole without line
 * breaks. decrypt splits the first 16 decoded bytes back off as the IV. Both derive the key the
 * same way in cipher, so a value decrypts only with the secret that encrypted it.
 */
package com.galtarex.pos2.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher that keeps the shop password encrypted at rest: AES with a key
 * hashed from the given secret and a random IV stored in front of the cipher text (Base64).
 */
public class Helper {
    public static String encrypt(String secret, String plainText) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, secret, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // copyOf makes room after the IV, and the cipher text is copied in behind it, giving the
        // layout [16-byte IV][cipher text].
        byte[] out = Arrays.copyOf(iv, iv.length + cipherText.length);
        System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String secret, String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        // The decoded input needs at least 16 bytes, and the rest must be whole AES blocks with
        // valid padding, or this throws.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, secret, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String secret, byte[] iv) throws Exception {
        // The key is the first 16 bytes of the SHA-256 hash of the UTF-8 secret, which gives an
        // AES-128 key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
