/*
 * Checks that aesDecrypt restores a string passed through aesEncrypt, including digits, Chinese
 * characters and separators.
 */
package com.brivevex.com.brivevex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AES_utilTest {

    @Test
    public void decryptGivesBackWhatWasEncrypted() throws Exception {
        String plain = "13800000000|密码pw|salt";
        assertEquals(plain, AES_util.aesDecrypt(AES_util.aesEncrypt(plain)));
    }
}
