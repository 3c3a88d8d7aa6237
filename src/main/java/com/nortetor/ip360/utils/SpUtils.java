package com.nortetor.ip360.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by file name and key. The fourth argument of get is a type code
 * (0 String, 1 Boolean, 2 Integer), or a Boolean that is itself the default.
 */
public class SpUtils {
	public static void put(Context context, String file, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, value == null ? "" : value.toString());
		}
		editor.apply();
	}

	public static Object get(Context context, String file, String key, Object type) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		if (type instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) type);
		}
		switch ((Integer) type) {
			case 1:
				return sp.getBoolean(key, false);
			case 2:
				return sp.getInt(key, 0);
			default:
				return sp.getString(key, "");
		}
	}

	public static Object getParam(Context context, String file, String key, Object type) {
		return get(context, file, key, type);
	}
}
