/*
 * Static helpers that all delegate to one Gson built once when the class loads, so every caller
 * shares its date format. The Type overload serves generic targets such as lists.
 */
package com.pribevel.wechatrestore.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * The one Gson the server calls use; dates travel as "yyyy-MM-dd HH:mm:ss".
 */
public class GsonUtil {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
