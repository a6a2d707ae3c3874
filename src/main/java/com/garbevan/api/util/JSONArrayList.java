package com.garbevan.api.util;

import java.util.AbstractList;

import org.json.JSONArray;

/**
 * Read-only view of a JSONArray as a list of strings.
 */
class JSONArrayList extends AbstractList<String> {

	private final JSONArray array;

	JSONArrayList(JSONArray array) {
		this.array = array;
	}

	@Override
	public String get(int index) {
		return JSONUtil.optString(array, index);
	}

	@Override
	public int size() {
		return array.length();
	}
}
