/*
 * Sends an HTTPS request with a JSON content type, writes an optional UTF-8 body and returns the
 * response as text. sendPost delegates to sendRequest, which sets fixed headers before the
 * caller's headers, writes the body, reads the reply through getOutPutRet and disconnects in
 * finally once a connection exists. The log line passes both body and reply through length caps,
 * and any exception is logged and turns into a null result.
 */
package com.jaldavan.api.utils;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Title: Https请求工具包
 */
public class HttpsUtils {

    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String UTF_8 = "UTF-8";
    private static final String PARAM_TOO_LONG = "param is too long";
    private static final String RESULT_TOO_LONG = "result is too long";

    private static final Log logger = LogFactory.get();

    private static final int PRINT_PREFIX_LENGTH = 10;
    private static final int BUFFER_CAPACITY = 128;
    private static final int MAX_PRINT_LENGTH = 10000;

    public static String sendPost(String reqUrl, String param, Map<String, String> requestHeader) {

        return sendRequest(reqUrl, POST, param, requestHeader);
    }

    /**
     * Returns null on any exception: a non-2xx status makes getInputStream throw, and an http URL
     * fails the cast to HttpsURLConnection.
     */
    public static String sendRequest(String reqUrl, String reqMethod, String param, Map<String, String> requestHeader) {
        long timeStart = System.currentTimeMillis();
        HttpsURLConnection httpUrlConn = null;
        try {
            URL url = new URL(reqUrl);
            httpUrlConn = (HttpsURLConnection)url.openConnection();

            httpUrlConn.setDoInput(true);
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setUseCaches(false);
            httpUrlConn.setReadTimeout(90000);
            httpUrlConn.setConnectTimeout(30000);
            httpUrlConn.setRequestProperty("Content-type","application/json;charset=utf-8");
            httpUrlConn.setRequestProperty("Accept-Charset",UTF_8);
            httpUrlConn.setRequestProperty("contentType",UTF_8);
            if (requestHeader != null) {
                // Caller headers are applied after the defaults, so the same key, such as
                // Content-type, replaces the default value.
                requestHeader.forEach(httpUrlConn::setRequestProperty);
            }
            //设置请求方式
            httpUrlConn.setRequestMethod(reqMethod);
            if (GET.equalsIgnoreCase(reqMethod)) {
                httpUrlConn.connect();
            }
            // A null param writes no body; otherwise the string is sent as UTF-8 bytes.
            if (null != param) {
                OutputStream outputStream = httpUrlConn.getOutputStream();
                outputStream.write(param.getBytes(UTF_8));
                outputStream.close();
            }
            // 获取输入流
            InputStream inputStream = httpUrlConn.getInputStream();
            String ret = getOutPutRet(inputStream);
            inputStream.close();
            logger.info("sendRequest url {}, param {}. result: {}, cost: {}", url, getPrintParam(param), getPrintResult(ret), System.currentTimeMillis() - timeStart);
            return ret;
        } catch (ConnectException ce) {
            logger.error("HttpsUtils.sendHttpsRequest ConnectException error,", ce);

        } catch (Exception e) {
            logger.error("HttpsUtils.sendHttpsRequest Exception error,", e);
        }
        finally {
            if (httpUrlConn != null) {
                httpUrlConn.disconnect();
            }
        }
        return null;
    }

    private static String getOutPutRet(InputStream inputStream) throws Exception {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, UTF_8);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String str;
        StringBuffer buffer = new StringBuffer(BUFFER_CAPACITY);
        // readLine drops line terminators, so a reply "a\nb" is returned as "ab".
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
        }
        bufferedReader.close();
        inputStreamReader.close();
        return buffer.toString();
    }

    private static String getPrintParam(String param) {
        // Only bodies longer than 10000 characters are replaced by the marker; one of exactly
        // 10000 is logged in full.
        if (param != null && param.length() > MAX_PRINT_LENGTH) {
            return PARAM_TOO_LONG;
        }
        return param;
    }

    private static String getPrintResult(String result) {
        if (result != null && result.length() > MAX_PRINT_LENGTH) {
            // A 12000-character result logs as the marker followed directly by its first 10
            // characters.
            return RESULT_TOO_LONG + result.substring(0, PRINT_PREFIX_LENGTH);
        }
        return result;
    }

    /*
     *  获取流
     */
    private static InputStream getInputStream(String filePath) {
        // The path is resolved by the thread's context class loader, and getResourceAsStream
        // returns null when no such resource exists.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return classLoader.getResourceAsStream(filePath);
    }
}
