/*
 * Parses JSON into a given Type with one shared Gson.
 */
package com.pridatra.videolivetv.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 解析（Gson）
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * 解析失败返回 null
     */
    public static Object fromJson(String json, Type type) {
        // Any exception becomes null, so a null result can mean bad input as well as a JSON null.
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
