/*
 * Collects string pairs into one JSONObject and returns it as JSON text. put prints and swallows
 * JSON errors.
 */
package com.cydanex.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数，拼成json字符串作为p参数
 */
public class HttpParamsUtil {
	private JSONObject json = new JSONObject();

	public void put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void putStringBuilder(String key, StringBuilder value) {
		// A null builder passes null, which org.json treats as removing the key.
		put(key, value == null ? null : value.toString());
	}

	public String getJsonStr() {
		return json.toString();
	}
}
