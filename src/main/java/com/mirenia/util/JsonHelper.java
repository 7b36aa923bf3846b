/*
 * Recursively copies an org.json tree into HashMaps and ArrayLists: toMap walks an object's keys,
 * toList walks an array by index, and fromJson sends each value to one of them or returns it as
 * is.
 */
package com.mirenia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON into plain HashMaps and ArrayLists, which can travel as Serializable intent
 * extras (the partner result).
 */
public class JsonHelper {
	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromJson(object.get(key)));
		}
		return map;
	}

	private static List<Object> toList(JSONArray array) throws JSONException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(fromJson(array.get(i)));
		}
		return list;
	}

	private static Object fromJson(Object value) throws JSONException {
		// A JSON null becomes a Java null, so its key stays in the map with a null value.
		if (value == JSONObject.NULL) {
			return null;
		} else if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		// Other values, such as strings, numbers and booleans, are kept as org.json gave them.
		return value;
	}
}
