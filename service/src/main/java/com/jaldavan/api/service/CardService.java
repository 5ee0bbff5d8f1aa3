/*
 * Builds and sends cardholder requests (create, verification code, query, photo upload, update) to
 * a remote card-issuing API. Each request method fills a map of business fields, serializes it to
 * JSON and passes it to initCommonRequest. That method encrypts the JSON with a fresh AES key,
 * encrypts the key with the platform's RSA public key, and adds fixed partner fields to form an
 * envelope. The envelope is logged, posted to a path under the base URL, and the response is
 * logged. The classes share no state beyond the constants.
 */
package com.jaldavan.api.service;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.jaldavan.api.utils.AESUtils;
import com.jaldavan.api.utils.JaldavanUtil;
import com.jaldavan.api.utils.RSAUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CardService {

    private static final Log log = LogFactory.get();

    /**
     * Every endpoint path is appended to this base, so changing it redirects all requests.
     */
    private static final String JALDAVAN_BASE_URL = "https://localhost:8080";

    /**
     * Used only in initCommonRequest, to encrypt each request's AES key.
     */
    private static final String JALDAVAN_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCedW8W+zf1ni+uYu3lVBNGIPhBVIlKy4hnpjQ9VJQlWBpBofcD7K+lbH0UHnoJvreZGb4TajKuZVSJJeR5q2rUVEwlZrTQimWjN4zqMV5rBlBz06mxSMRz5B3ilsX1cccgoQOle/l9DCSqnLg6DpFmQmqMVrTuYv7Sr22PZf2DoQIDAQAB";

    /**
     * This and the next two constants are copied unchanged into every envelope.
     */
    private static final String PARTNER_ID = "YOUR_PARTNER_ID";

    private static final String VERSION = "2.0";

    private static final String SIGN_TYPE = "RSA";

    /**
     * Decodes a fixed Base64 string and prints it; it calls none of the request methods.
     */
    public static void main(String[] args) throws Exception {

        System.out.println(Base64.decodeStr("OTIzODc0"));
    }

    /**
     * 创建持卡人
     */
    public static boolean createHolder() throws Exception {


        // Plaintext payload; it is serialized once and encrypted as a whole, so every field must
        // be put before initCommonRequest is called.
        Map<String, Object> bizData = new HashMap<>();


        bizData.put("mobile", "+8613800000000");


        // Base64加密
        bizData.put("lastName", Base64.encode("smith"));
        // Base64加密
        bizData.put("firstName", Base64.encode("alex"));
        bizData.put("email", "holder@example.com");
        bizData.put("dateOfBirth", "1994-01-01");
        bizData.put("nationality", "CN");
        bizData.put("sex", "1");
        bizData.put("countryCode","LT");
        // Base64加密
        bizData.put("town", Base64.encode("town"));
        // Base64加密
        bizData.put("address", Base64.encode("address"));
        bizData.put("postCode", "postCode");
        bizData.put("idnoType","2");
        bizData.put("idno","IDNO1234567891");
        // Unlike the query, upload and update methods, this passes a fixed randomStr, so repeated
        // calls send the same value.
        bizData.put("randomStr", "11111111");
        
        String requestStr = initCommonRequest(JSONUtil.toJsonStr(bizData));
        // Only the envelope is logged, so bizData appears encrypted in this output.
        log.debug("REQUEST:{}", JSONUtil.toJsonPrettyStr(requestStr));
        String responseStr = JaldavanUtil.postJson(JALDAVAN_BASE_URL + "/issuing/holder/createHolder", requestStr);
        log.debug("RESPONSE:{}", JSONUtil.toJsonPrettyStr(responseStr));
        // Returns true without inspecting responseStr, so callers cannot tell accepted from
        // rejected requests.
        return true;
    }


    /**
     * 获取验证码
     */
    public static boolean getVerificationCode() throws Exception {


        Map<String, Object> bizData = new HashMap<>();
        bizData.put("mobile", "+8613800000000");
        bizData.put("randomStr", "11111111");

        String requestStr = initCommonRequest(JSONUtil.toJsonStr(bizData));
        log.debug("REQUEST:{}", JSONUtil.toJsonPrettyStr(requestStr));
        String responseStr = JaldavanUtil.postJson(JALDAVAN_BASE_URL + "/issuing/holder/getVerificationCode", requestStr);
        log.debug("RESPONSE:{}", JSONUtil.toJsonPrettyStr(responseStr));
        return true;
    }

    /**
     * 查询持卡人
     */
    public static boolean holderQuery(String holderId, String idNoType,String idNo) throws Exception {

        Map<String, Object> bizData = new HashMap<>();
        bizData.put("holderId", holderId);
        bizData.put("idnoType", idNoType);
        bizData.put("idno", idNo);
        // Hutool's simpleUUID gives 32 hex characters without hyphens, so each call sends a
        // different value.
        bizData.put("randomStr", IdUtil.simpleUUID());

        String requestStr = initCommonRequest(JSONUtil.toJsonStr(bizData));
        log.debug("REQUEST:{}", JSONUtil.toJsonPrettyStr(requestStr));
        String responseStr = JaldavanUtil.postJson(JALDAVAN_BASE_URL + "/issuing/holder/queryHolder", requestStr);
        log.debug("RESPONSE:{}", JSONUtil.toJsonPrettyStr(responseStr));
        return true;
    }


    /**
     * 持卡人照片上传
     */
    public static boolean holderPhotoUpload(String holderId, String photoType, String photoPath) throws Exception {

        Map<String, Object> bizData = new HashMap<>();
        bizData.put("holderId", holderId);
        bizData.put("photoType", photoType);
        // 图片base64加密
        bizData.put("photoData", Base64.encode(new File(photoPath)));
        bizData.put("randomStr", IdUtil.simpleUUID());

        String requestStr = initCommonRequest(JSONUtil.toJsonStr(bizData));
        log.debug("REQUEST:{}", JSONUtil.toJsonPrettyStr(requestStr));
        String responseStr = JaldavanUtil.postJson(JALDAVAN_BASE_URL + "/issuing/holder/uploadPhotos", requestStr);
        log.debug("RESPONSE:{}", JSONUtil.toJsonPrettyStr(responseStr));
        return true;
    }

    /**
     * 修改持卡人信息
     */
    public static boolean holderUpdate(String holderId) throws Exception {

        Map<String, Object> bizData = new HashMap<>();
        // Only holderId comes from the caller; every other field below is a fixed value.
        bizData.put("holderId", holderId);
        // 出生年月日
        bizData.put("dateOfBirth", "1994-01-01");
        // 国籍
        bizData.put("nationality", "CN");
        // 性别
        bizData.put("sex", "1");
        // 国家编号
        bizData.put("countryCode","LT");
        // Base64加密
        bizData.put("town", Base64.encode("town update"));
        // Base64加密
        bizData.put("address", Base64.encode("address update"));
        bizData.put("postCode", "postCode");
        bizData.put("randomStr", IdUtil.simpleUUID());

        String requestStr = initCommonRequest(JSONUtil.toJsonStr(bizData));
        log.debug("REQUEST:{}", JSONUtil.toJsonPrettyStr(requestStr));
        String responseStr = JaldavanUtil.postJson(JALDAVAN_BASE_URL + "/issuing/holder/updateHolder", requestStr);
        log.debug("RESPONSE:{}", JSONUtil.toJsonPrettyStr(responseStr));
        return true;
    }

    /**
     * Takes the business JSON and returns the envelope JSON string that postJson sends as the
     * request body.
     */
    public static String initCommonRequest(String requestStr) throws Exception {

        // A new key per call means no two requests share an AES key; the receiver recovers it from
        // randomKey.
        String aesKey = AESUtils.generateKey();

        Map<String, Object> commonRequestMap = new HashMap<>();
        // 使用本地AES生成的key加密整个内容
        commonRequestMap.put("bizData", AESUtils.encrypt(requestStr, aesKey));
        // 生成请求ID
        commonRequestMap.put("requestId", JaldavanUtil.genOutTradeNo());
        commonRequestMap.put("partnerId", PARTNER_ID);
        commonRequestMap.put("version", VERSION);
        // 使用平台的公钥加密AES生成的key
        commonRequestMap.put("randomKey", RSAUtils.encryptPublicKey(aesKey, JALDAVAN_PUBLIC_KEY));
        commonRequestMap.put("signType", SIGN_TYPE);
        return JSONUtil.toJsonStr(commonRequestMap);

    }

}
