package com.jaldavan.api.stubs;

import cn.hutool.core.io.IoUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the card-issuing platform's server, for local runs and tests only: HTTPS on localhost
 * with the self-signed certificate in localhost.p12. It checks that each cardholder request carries
 * the whole envelope and answers with JSON built from it. It has no private key for the platform's
 * public key, so it never decrypts randomKey or bizData.
 */
public class PlatformStub {

    private static final String[] PATHS = {"createHolder", "getVerificationCode", "queryHolder", "uploadPhotos", "updateHolder"};
    private static final String[] FIELDS = {"bizData", "requestId", "partnerId", "version", "randomKey", "signType"};
    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * Every request answered, as method, path, request (the body as JSON) and answer.
     */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    private final HttpsServer server;

    public PlatformStub(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(PlatformStub.class.getResourceAsStream("/localhost.p12"), PASSWORD);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        for (String path : PATHS) {
            server.createContext("/issuing/holder/" + path, this::answer);
        }
        server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new PlatformStub(port);
        System.out.println("platform stand-in listening on https://localhost:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = IoUtil.readUtf8(exchange.getRequestBody());
        JSONObject request = JSONUtil.isTypeJSONObject(body) ? JSONUtil.parseObj(body) : new JSONObject();
        JSONObject answer = JSONUtil.createObj().set("code", "0000").set("msg", "success").set("requestId", request.getStr("requestId"));
        for (String field : FIELDS) {
            if (!request.containsKey(field)) {
                answer = JSONUtil.createObj().set("code", "4001").set("msg", "missing field: " + field);
                break;
            }
        }
        String path = exchange.getRequestURI().getPath();
        System.out.println(path + " requestId=" + request.getStr("requestId"));
        received.add(JSONUtil.createObj().set("method", exchange.getRequestMethod()).set("path", path).set("request", request).set("answer", answer));

        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
