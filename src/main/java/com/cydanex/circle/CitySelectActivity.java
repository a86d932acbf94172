/*
 * Lists city names read from preferences and returns the tapped one as the result extra, with a
 * trailing 市 removed.
 */
package com.cydanex.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择美圈的城市：返回 extra "result" = 城市名（不带“市”）
 */
public class CitySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView lvCity;
	/**
	 * Filled once in onCreate, before the adapter wraps it.
	 */
	private List<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		initTitleBar("选择城市", -1);
		lvCity = (ListView) findViewById(R.id.lvCity);
		loadCities();
		lvCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		lvCity.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 城市表（[{code,name}]）在 prefs city/city 中（登录时从 assets 的地区数据写入）
	private void loadCities() {
		try {
			JSONArray jaCity = new JSONArray(PreferencesUtil.getString(context, "city", "city"));
			// A malformed entry throws and ends the loop, so only the names before it are listed.
			// If the stored text is not a JSON array, the list stays empty.
			for (int i = 0; i < jaCity.length(); i++) {
				cities.add(jaCity.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = cities.get(position);
		// Only one trailing 市 is cut, so a four-character name ending in 市 comes back with three
		// characters. Other names are returned unchanged.
		if (name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		Intent intent = new Intent();
		intent.putExtra("result", name);
		// Pressing back instead gives the platform's RESULT_CANCELED with no extra.
		setResult(RESULT_OK, intent);
		finish();
	}
}
