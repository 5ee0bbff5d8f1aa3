package com.jaldavan.api.utils;

import cn.hutool.core.util.IdUtil;

/**
 * Title: 平台请求工具包
 */
public class JaldavanUtil {

    public static String postJson(String url, String json) {
        // HttpsUtils already sends the JSON content type.
        return HttpsUtils.sendPost(url, json, null);
    }

    /**
     * Snowflake id as a decimal string; distinct for each call within this process.
     */
    public static String genOutTradeNo() {
        return IdUtil.getSnowflakeNextIdStr();
    }
}
