/*
 * Thin typed access to one private SharedPreferences file, with a write and a read overload for
 * boolean, long and String. Every call rejects a null or empty key with IllegalArgumentException
 * before it touches storage. Writes use commit, so the value is on disk when the call returns.
 */
package com.evrovel.hardware.scanner.ur.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesHelper {

	/**
	 * All keys from SettingHelper share this one file.
	 */
	private static final String SharedPrefName = "ScannerConfig";

	public static void writeToSharedPref(Context context, String key,
			boolean value) {
		// TextUtils.isEmpty treats both null and "" as empty, so neither can reach the
		// preferences.
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException("key不能为空！");
		}

		SharedPreferences sharedPref = context.getSharedPreferences(
				SharedPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public static void writeToSharedPref(Context context, String key, long value) {
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException("key不能为空！");
		}

		SharedPreferences sharedPref = context.getSharedPreferences(
				SharedPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void writeToSharedPref(Context context, String key,
			String values) {
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException("key不能为空！");
		}

		SharedPreferences sharedPref = context.getSharedPreferences(
				SharedPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, values);
		editor.commit();
	}

	public static String readFromSharedPref(Context context, String key,
			String defaultValue) {
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException("key不能为空！");
		}

		SharedPreferences sharedPref = context.getSharedPreferences(
				SharedPrefName, Context.MODE_PRIVATE);
		// Reading a key that was stored with another type throws ClassCastException.
		return sharedPref.getString(key, defaultValue);
	}

	public static long readFromSharedPref(Context context, String key,
			long defaultValue) {
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException("key不能为空！");
		}

		SharedPreferences sharedPref = context.getSharedPreferences(
				SharedPrefName, Context.MODE_PRIVATE);
		return sharedPref.getLong(key, defaultValue);
	}

	public static boolean readFromSharedPref(Context context, String key,
			boolean defaultValue) {
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException("key不能为空！");
		}

		SharedPreferences sharedPref = context.getSharedPreferences(
				SharedPrefName, Context.MODE_PRIVATE);
		// The default is returned only when the key is absent.
		return sharedPref.getBoolean(key, defaultValue);
	}

}
