/*
 * Wraps one shared Gson with a fixed date format, lenient parsing and output of null fields. The
 * fromJson overloads return null for null or empty text before parsing, while toObject hands its
 * input straight to Gson.
 */
package com.valretro.pdaunity.utils.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GsonUtils {
	private static Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm")
			.setLenient()
			.serializeNulls()
			.create();

	public static <T> T fromJson(String json, TypeToken<T> type){
		if (json == null || json.length() == 0){
			return null;
		}

		return gson.fromJson(json, type);
	}

	public static <T> T fromJson(String json, Type type){
		if (json == null || json.length() == 0){
			return null;
		}

		return gson.fromJson(json, type);
	}

	public static <T> T fromJson(String json,Class<T> classOfT){
		if (json == null || json.length() == 0){
			return null;
		}

		return gson.fromJson(json, classOfT);
	}

	public static <T> T toObject(String json, Type type){
		return gson.fromJson(json, type);
	}

	public static <T> T toObject(Reader json, Type type){
		return gson.fromJson(json, type);
	}

	/**
	 * Unlike the other members, this is an instance method, so callers need a GsonUtils object to
	 * serialise.
	 */
	public String toJson(Object data) {
		return gson.toJson(data);
	}
}
