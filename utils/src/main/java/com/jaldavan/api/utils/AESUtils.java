/*
 * Produces a random 128-bit AES key and encrypts UTF-8 text under a key in that same Base64 form,
 * so generateKey output can be passed straight to encrypt.
 */
package com.jaldavan.api.utils;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.SecureUtil;

/**
 * Title: AES工具包 (AES/ECB/PKCS5Padding, keys and ciphertext as Base64)
 */
public class AESUtils {

    private static final String AES = "AES";
    private static final int KEY_SIZE = 128;

    public static String generateKey() {
        return Base64.encode(SecureUtil.generateKey(AES, KEY_SIZE).getEncoded());
    }

    public static String encrypt(String content, String key) {
        return SecureUtil.aes(Base64.decode(key)).encryptBase64(content, CharsetUtil.CHARSET_UTF_8);
    }
}
