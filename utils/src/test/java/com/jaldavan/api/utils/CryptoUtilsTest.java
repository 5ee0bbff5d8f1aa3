/*
 * Checks AESUtils and RSAUtils against the JDK's own Cipher. Each test encrypts with a utility and
 * decrypts with an independently built Cipher of the stated transformation, so a change of mode,
 * padding, key format or Base64 encoding fails here.
 */
package com.jaldavan.api.utils;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CryptoUtilsTest {

    @Test
    void aesEncryptDecryptsBackWithTheGeneratedKey() throws Exception {
        // The mix of ASCII and multi-byte CJK characters makes the round trip prove that the text
        // is encoded as UTF-8, not in a single-byte charset.
        String text = "{\"town\":\"Vilnius \u7ef4\u5c14\u7ebd\u65af\"}";
        String key = AESUtils.generateKey();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(AESUtils.encrypt(text, key)));
        assertEquals(text, new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    void rsaEncryptPublicKeyDecryptsWithThePrivateKey() throws Exception {
        // The public key is passed as Base64 of its X.509 encoding, the form encryptPublicKey is
        // expected to accept.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String sealed = RSAUtils.encryptPublicKey("aes key", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("aes key", new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));
    }
}
