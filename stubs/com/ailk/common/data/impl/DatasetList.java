/*
 * Stand-in for the AsiaInfo common data library, which no registry serves: IDataset over an
 * ArrayList, built empty or from JSON array text; toString() is JSON through Android's org.json.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class DatasetList extends ArrayList<Object> implements IDataset {

	private static final long serialVersionUID = 1L;

	public DatasetList() {
	}

	public DatasetList(String json) {
		this(parse(json));
	}

	DatasetList(JSONArray json) {
		for (int i = 0; i < json.length(); i++) {
			add(DataMap.fromJson(json.opt(i)));
		}
	}

	private static JSONArray parse(String json) {
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public IData getData(int index) {
		return (IData) get(index);
	}

	@Override
	public String toString() {
		return new JSONArray(this).toString();
	}

}
