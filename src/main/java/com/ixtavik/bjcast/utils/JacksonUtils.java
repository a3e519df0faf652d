/*
 * Wraps one shared Jackson ObjectMapper for JSON conversion. Both methods catch every exception,
 * print it and return null, so callers must check for null.
 */
package com.ixtavik.bjcast.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtils {

    // objectMapper实现JSON序列化
    private static final ObjectMapper objectMapper = new ObjectMapper();

    // 将对象转换成JSON字符串
    public static String toJson(Object object) {
        String jsonStr = null;
        try {
            jsonStr = objectMapper.writeValueAsString(object);      // 返回字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    // 将JSON字符串转换成对象
    public static <T> T fromJson(String jsonStr, Class<T> clazz) {
        T object = null;
        try {
            // Null or malformed input makes readValue throw, and here that becomes a null result.
            object = objectMapper.readValue(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
