package com.jaldavan.api.utils;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

/**
 * Title: RSA工具包 (RSA/ECB/PKCS1Padding, keys and ciphertext as Base64)
 */
public class RSAUtils {

    /**
     * Takes a Base64 X.509 public key; with no private key given, it can only encrypt.
     */
    public static String encryptPublicKey(String data, String publicKey) {
        return new RSA(null, publicKey).encryptBase64(data, KeyType.PublicKey);
    }
}
