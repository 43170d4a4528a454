/*
 * Copies only the top-level keys of a JSONObject into a new HashMap, so nested objects and arrays
 * stay as they are.
 */
package com.telvalia.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * json 工具
 */
public class JsonHelper {
	// 把 json 的第一层转成 Map，值保持原样（数组仍是 JSONArray）
	public static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> result = new HashMap<String, Object>();
		for (String key : json.keySet()) {
			result.put(key, json.get(key));
		}
		return result;
	}
}
