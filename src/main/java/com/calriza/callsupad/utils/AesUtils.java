package com.calriza.callsupad.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The HTTP envelope: AES/CBC/PKCS5Padding; key and IV are the MD5 digests of the UTF-8 bytes of the
 * given strings; ciphertext is standard Base64 without line breaks. Bad or null input gives null.
 */
public class AesUtils {

    public static String encrypt(String data, String key, String iv) {
        if (data == null || key == null || iv == null) return null;
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String data, String key, String iv) {
        if (data == null || key == null || iv == null) return null;
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(data.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(md5(key), "AES"), new IvParameterSpec(md5(iv)));
        return cipher;
    }

    private static byte[] md5(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
    }
}
