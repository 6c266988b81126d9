/*
 * Stand-in for the AsiaInfo common data library, which no registry serves: IData over a
 * LinkedHashMap, whose toString() is JSON through Android's org.json.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap extends LinkedHashMap<String, Object> implements IData {

	private static final long serialVersionUID = 1L;

	public DataMap() {
	}

	/** Copies a JSON object, nested objects and arrays becoming DataMap and DatasetList. */
	DataMap(JSONObject json) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			put(key, fromJson(json.opt(key)));
		}
	}

	static Object fromJson(Object value) {
		if (value instanceof JSONObject) {
			return new DataMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return new DatasetList((JSONArray) value);
		}
		return value == JSONObject.NULL ? null : value;
	}

	@Override
	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	@Override
	public int getInt(String name) {
		Object value = get(name);
		if (value == null) {
			return 0;
		}
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	@Override
	public double getDouble(String name) {
		Object value = get(name);
		if (value == null) {
			return 0;
		}
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
	}

	@Override
	@SuppressWarnings("unchecked")
	public IData getData(String name) {
		Object value = get(name);
		if (value == null || value instanceof IData) {
			return (IData) value;
		}
		DataMap data = new DataMap();
		data.putAll((Map<String, Object>) value);
		return data;
	}

	@Override
	public String toString() {
		return new JSONObject(this).toString();
	}

}
