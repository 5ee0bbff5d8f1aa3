/*
 * Runs each CardService call against one PlatformStub, started on port 8080 for the whole class.
 * Through the stub's shared received list, it checks that exactly one POST reached the expected
 * path with a complete envelope. Other tests check the envelope from initCommonRequest directly,
 * and that main prints the Base64 decoding of a fixed constant.
 */
package com.jaldavan.api.service;

import cn.hutool.core.codec.Base64;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.jaldavan.api.stubs.PlatformStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CardServiceTest {

    private static PlatformStub stub;

    @BeforeAll
    static void start() throws Exception {
        stub = new PlatformStub(8080);
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @BeforeEach
    void clear() {
        // received outlives each test, so without this clear the exactly-one count in
        // assertReceivedAt would fail from the second test on.
        stub.received.clear();
    }

    /** The stand-in got one POST at this path, with a whole envelope, and answered its requestId. */
    private static void assertReceivedAt(String path) {
        assertEquals(1, stub.received.size());
        JSONObject got = stub.received.get(0);
        JSONObject request = got.getJSONObject("request");
        assertEquals("POST", got.getStr("method"));
        assertEquals("/issuing/holder/" + path, got.getStr("path"));
        assertEquals("YOUR_PARTNER_ID", request.getStr("partnerId"));
        assertEquals("2.0", request.getStr("version"));
        assertEquals("RSA", request.getStr("signType"));
        // The stub answers 0000 only when all six envelope fields are present, so this check also
        // proves that none is missing.
        assertEquals("0000", got.getJSONObject("answer").getStr("code"));
        assertEquals(request.getStr("requestId"), got.getJSONObject("answer").getStr("requestId"));
    }

    @Test
    void createHolder() throws Exception {
        assertTrue(CardService.createHolder());
        assertReceivedAt("createHolder");
    }

    @Test
    void getVerificationCode() throws Exception {
        assertTrue(CardService.getVerificationCode());
        assertReceivedAt("getVerificationCode");
    }

    @Test
    void holderQuery() throws Exception {
        // Method names and paths differ: holderQuery posts to queryHolder, holderPhotoUpload to
        // uploadPhotos, and holderUpdate to updateHolder.
        assertTrue(CardService.holderQuery("H1", "2", "IDNO1234567891"));
        assertReceivedAt("queryHolder");
    }

    @Test
    void holderPhotoUpload(@TempDir Path dir) throws Exception {
        // Any readable bytes will do; the three-byte file only has to exist.
        Path photo = Files.write(dir.resolve("photo.png"), new byte[] {1, 2, 3});
        assertTrue(CardService.holderPhotoUpload("H1", "1", photo.toString()));
        assertReceivedAt("uploadPhotos");
    }

    @Test
    void holderPhotoUploadWithoutTheFileThrowsAndSendsNothing(@TempDir Path dir) {
        // The empty received list shows that the photo is read before any request is sent, so a
        // bad path costs no call to the platform.
        assertThrows(Exception.class, () -> CardService.holderPhotoUpload("H1", "1", dir.resolve("none.png").toString()));
        assertTrue(stub.received.isEmpty());
    }

    @Test
    void holderUpdate() throws Exception {
        assertTrue(CardService.holderUpdate("H1"));
        assertReceivedAt("updateHolder");
    }

    @Test
    void initCommonRequestBuildsAFreshEnvelope() throws Exception {
        // The same bizData is wrapped twice, so any difference between the two envelopes comes
        // from fresh values, not from the input.
        JSONObject first = JSONUtil.parseObj(CardService.initCommonRequest("{\"a\":1}"));
        JSONObject second = JSONUtil.parseObj(CardService.initCommonRequest("{\"a\":1}"));
        assertEquals(new HashSet<>(Arrays.asList("bizData", "requestId", "partnerId", "version", "randomKey", "signType")), first.keySet());
        assertEquals("YOUR_PARTNER_ID", first.getStr("partnerId"));
        assertEquals("2.0", first.getStr("version"));
        assertEquals("RSA", first.getStr("signType"));
        // bizData must be a whole number of 16-byte blocks, as AES/ECB/PKCS5Padding output always
        // is. For example, the 7 bytes of {"a":1} pad to one 16-byte block.
        assertEquals(128, Base64.decode(first.getStr("randomKey")).length);
        assertEquals(0, Base64.decode(first.getStr("bizData")).length % 16);
        // Under AES/ECB, equal plaintext and key give equal ciphertext, so a differing bizData
        // shows that a new random key was used for each envelope.
        for (String field : new String[] {"requestId", "randomKey", "bizData"}) {
            assertNotEquals(first.getStr(field), second.getStr(field));
        }
    }

    @Test
    void mainPrintsTheDecodingOfItsConstant() throws Exception {
        // Load the class first, so that the logger's own start-up line is not captured.
        Class.forName(CardService.class.getName());
        // The console is kept so that the finally block can restore it; otherwise later tests
        // would write into this buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make the printed line land in the buffer, and decode back, with the
        // same charset the assertion reads.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            CardService.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // assertTrue, so that a failure does not print the decoded value.
        assertTrue((Base64.decodeStr("OTIzODc0") + System.lineSeparator()).equals(out.toString("UTF-8")));
    }
}
