/*
 * Static helpers for the app's private preference files and for input checks. Most methods use
 * MyApplication.SP, while the getters ending in Data and set read SP1 and SP2. Writes use commit,
 * so each one is stored before the method returns. saveObject writes to a private app file instead
 * of to preferences.
 */
package com.evvatec.codoon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvatec.codoon.app.MyApplication;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.regex.Pattern;

/**
 * 偏好设置读写和输入检查
 */
public class Utils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static SharedPreferences sp(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void savePreference(Context context, String key, String value) {
		// commit writes synchronously; its boolean result is ignored.
		sp(context, MyApplication.SP).edit().putString(key, value).commit();
	}

	/**
	 * 没有保存过时返回 ""
	 */
	public static String getpreference(Context context, String key) {
		// The "" default also means a missing key and a saved empty value look alike.
		return sp(context, MyApplication.SP).getString(key, "");
	}

	public static void saveIntPreference(Context context, String key, int value) {
		sp(context, MyApplication.SP).edit().putInt(key, value).commit();
	}

	public static int getIntpreference(Context context, String key, int defValue) {
		return sp(context, MyApplication.SP).getInt(key, defValue);
	}

	/**
	 * Reads from SP1, a file separate from the one the savers write to.
	 */
	public static String getpreferenceData(Context context, String key) {
		return sp(context, MyApplication.SP1).getString(key, "");
	}

	public static int getIntpreferenceData(Context context, String key, int defValue) {
		return sp(context, MyApplication.SP1).getInt(key, defValue);
	}

	public static int getIntpreferenceset(Context context, String key, int defValue) {
		// Reads from SP2.
		return sp(context, MyApplication.SP2).getInt(key, defValue);
	}

	/**
	 * 清空名为 name 的偏好设置文件
	 */
	public static void clear(Context context, String name) {
		// Removes every key in the named file, not only the app's main one.
		sp(context, name).edit().clear().commit();
	}

	/**
	 * 把可序列化对象存入应用文件夹中名为 key 的文件
	 */
	public static void saveObject(Context context, String key, Object object) {
		// The key is the file name, and each save replaces that file. A non-serializable object
		// raises NotSerializableException, which is an IOException and is only printed here.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
			out.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isNull(String text) {
		// Treats null and "" alike, which is what SyncHttp relies on to skip an absent token.
		return text == null || text.length() == 0;
	}

	public static boolean isEmail(String text) {
		return EMAIL.matcher(text).matches();
	}
}
