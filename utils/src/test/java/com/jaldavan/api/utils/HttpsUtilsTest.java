/*
 * Drives HttpsUtils against a live PlatformStub on localhost:8080. It compares each returned body
 * with the answer the stub recorded in received, and checks that failed requests yield null.
 */
package com.jaldavan.api.utils;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.jaldavan.api.stubs.PlatformStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class HttpsUtilsTest {

    private static final String QUERY_URL = "https://localhost:8080/issuing/holder/queryHolder";

    private static PlatformStub stub;

    @BeforeAll
    static void start() throws Exception {
        stub = new PlatformStub(8080);
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @Test
    void sendPostReturnsTheAnsweredBody() {
        // All six envelope fields are present, so the stub answers code 0000 and echoes r1. The
        // returned body must equal that recorded answer verbatim.
        String envelope = "{\"bizData\":\"b\",\"requestId\":\"r1\",\"partnerId\":\"p\",\"version\":\"2.0\",\"randomKey\":\"k\",\"signType\":\"RSA\"}";
        String body = HttpsUtils.sendPost(QUERY_URL, envelope, null);
        JSONObject last = stub.received.get(stub.received.size() - 1);
        assertEquals(last.getJSONObject("answer").toString(), body);
        assertEquals("r1", JSONUtil.parseObj(body).getStr("requestId"));
    }

    @Test
    void getWithoutParamReturnsTheBody() {
        // A GET without a body parses to an empty object in the stub. The first missing field in
        // its FIELDS order is therefore bizData.
        String body = HttpsUtils.sendRequest(QUERY_URL, "GET", null, null);
        assertEquals("GET", stub.received.get(stub.received.size() - 1).getStr("method"));
        assertEquals("missing field: bizData", JSONUtil.parseObj(body).getStr("msg"));
    }

    @Test
    void failedRequestsReturnNull() {
        // The first call uses plain http against the HTTPS server. The second uses a path the stub
        // has no context for, which the JDK server answers with 404.
        assertNull(HttpsUtils.sendPost("http://localhost:8080/issuing/holder/queryHolder", "{}", null));
        assertNull(HttpsUtils.sendPost("https://localhost:8080/issuing/holder/unknown", "{}", null));
    }
}
