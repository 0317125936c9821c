/*
 * Converts text to and from the hex form of its AES ciphertext. aesDecrypt reverses aesEncrypt by
 * parsing the pairs back to bytes before decrypting. PKCS5 padding rounds the output up to whole
 * 16-byte blocks, so a 5-byte text yields 16 bytes and 32 hex characters.
 */
package com.brivevex.com.brivevex.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding shared with the server: AES/ECB/PKCS5Padding under one fixed 128-bit key, UTF-8
 * text, lower-case hex output (safe in a URL query).
 */
public class AES_util {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "brivevex-aes-key".getBytes(StandardCharsets.UTF_8);

    public static String aesEncrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            // The high nibble comes first, and masking with 0xF makes each nibble 0 to 15, so the
            // signed byte -1 (0xFF) becomes "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static String aesDecrypt(String hex) throws Exception {
        // An odd-length input drops its last character, and a non-hex pair throws
        // NumberFormatException.
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
    }
}
