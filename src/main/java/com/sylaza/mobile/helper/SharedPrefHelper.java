package com.sylaza.mobile.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 共享设置助手，每个模块对应一个设置文件
 */
public class SharedPrefHelper {

	private Context context;

	public SharedPrefHelper(Context context) {
		this.context = context;
	}

	private SharedPreferences getPreferences(String module) {
		return context.getSharedPreferences(module, Context.MODE_PRIVATE);
	}

	/**
	 * 获取模块的全部设置
	 * @param module 模块
	 * @return 可修改的设置副本，不为null
	 */
	public Map<String, Object> getAll(String module) {
		// Copied because the map returned by getAll must not be modified.
		return new HashMap<String, Object>(getPreferences(module).getAll());
	}

	/**
	 * 保存设置
	 * @param module 模块
	 * @param key 键
	 * @param value 值(Boolean、Integer、Long、Float保持类型，其余存为字符串)
	 */
	public void put(String module, String key, Object value) {
		SharedPreferences.Editor editor = getPreferences(module).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Other types are stored as their toString, e.g. a Double 1.5 as "1.5"; null removes
			// the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit blocks until written, and its result is ignored.
		editor.commit();
	}

	/**
	 * 读取字符串设置
	 * @param module 模块
	 * @param key 键
	 * @param defaultValue 未设置时的值
	 * @return 设置值
	 */
	public String get(String module, String key, String defaultValue) {
		// A key stored as Boolean, Integer, Long or Float makes getString throw
		// ClassCastException.
		return getPreferences(module).getString(key, defaultValue);
	}

}
