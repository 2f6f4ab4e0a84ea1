/*
 * Wraps one shared Gson instance, so every JSON read and write goes through the same date format
 * and field rules.
 */
package com.valretro.pdaunity.utils.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 工具。Request bodies and the JSON kept in preferences and table columns go through here;
 * dates are written and read as "yyyy-MM-dd HH:mm:ss", and null fields are left out.
 */
public class JsonUtils {
    /**
     * A Gson instance is thread-safe, so this one instance serves all threads.
     */
    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T toObject(String json, Class<T> classOfT) {
        // Null or empty text gives null here, unlike toList, which gives an empty list.
        return gson.fromJson(json, classOfT);
    }

    /**
     * Reads a JSON array into a list of clazz. Null, empty or "null" text gives an empty list.
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        if (json == null || json.trim().length() == 0) {
            return new ArrayList<>();
        }
        // TypeToken.getParameterized builds List<clazz> at run time, so Gson creates clazz
        // elements rather than maps.
        List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        // The literal text "null" parses to null, which becomes an empty list here.
        return list == null ? new ArrayList<>() : list;
    }
}
