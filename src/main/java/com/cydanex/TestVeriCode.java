/*
 * Builds request parameters without sending them: p is the JSON of a country code and a phone
 * number, and s is set to "". The JSON string is also kept in field s.
 */
package com.cydanex;

import android.test.AndroidTestCase;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class TestVeriCode extends AndroidTestCase {
	String s;

	public void getVeriCode() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		Map map = new HashMap();
		map.put("country", "86");
		map.put("phone", "13800000000");
		JSONObject jsonObject = new JSONObject(map);
		s = jsonObject.toString();
		params.put("p", s);
		params.put("s", "");
	}
}
