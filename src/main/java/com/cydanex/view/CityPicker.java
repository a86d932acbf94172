package com.cydanex.view;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydanex.timeSelect.ArrayWheelAdapter;
import com.cydanex.timeSelect.OnWheelChangedListener;
import com.cydanex.timeSelect.WheelViews;
import com.cydanex.utils.PreferencesUtil;

/**
 * 省市区三级选择控件。
 * 数据取自PerfectInfoActivity存入SP文件province/city/county的JSON数组[{code,name}]，
 * 按行政区划代码的前缀归属：市代码前2位同省，区县代码前4位同市。
 */
public class CityPicker extends LinearLayout implements OnWheelChangedListener {

	private WheelViews provincePicker;
	private WheelViews cityPicker;
	private WheelViews countyPicker;

	/** 每项为{code, name} */
	private List<String[]> provinceList;
	private List<String[]> allCities;
	private List<String[]> allCounties;
	private List<String[]> cityList = new ArrayList<String[]>();

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		provinceList = readArea(context, "province");
		allCities = readArea(context, "city");
		allCounties = readArea(context, "county");

		provincePicker = addWheel(context);
		cityPicker = addWheel(context);
		countyPicker = addWheel(context);
		provincePicker.setViewAdapter(new ArrayWheelAdapter<String>(context, names(provinceList)));
		updateCities();
	}

	private WheelViews addWheel(Context context) {
		WheelViews wheel = new WheelViews(context);
		wheel.addChangingListener(this);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	@Override
	public void onChanged(WheelViews wheel, int oldValue, int newValue) {
		if (wheel == provincePicker) {
			updateCities();
		} else if (wheel == cityPicker) {
			updateCounties();
		}
	}

	/**
	 * 根据当前的省，更新市
	 */
	private void updateCities() {
		cityList = new ArrayList<String[]>();
		if (provincePicker.getCurrentItem() < provinceList.size()) {
			String code = provinceList.get(provincePicker.getCurrentItem())[0];
			cityList = children(allCities, code, 2);
		}
		cityPicker.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), names(cityList)));
		cityPicker.setCurrentItem(0);
		updateCounties();
	}

	/**
	 * 根据当前的市，更新区县
	 */
	private void updateCounties() {
		List<String[]> countyList = new ArrayList<String[]>();
		if (cityPicker.getCurrentItem() < cityList.size()) {
			String code = cityList.get(cityPicker.getCurrentItem())[0];
			countyList = children(allCounties, code, 4);
		}
		countyPicker.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), names(countyList)));
		countyPicker.setCurrentItem(0);
	}

	private static List<String[]> children(List<String[]> all, String parentCode, int prefixLength) {
		List<String[]> list = new ArrayList<String[]>();
		String prefix = parentCode.length() >= prefixLength ? parentCode.substring(0, prefixLength) : parentCode;
		for (String[] area : all) {
			if (area[0].startsWith(prefix)) {
				list.add(area);
			}
		}
		return list;
	}

	private static String[] names(List<String[]> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i)[1];
		}
		return names;
	}

	private static List<String[]> readArea(Context context, String name) {
		List<String[]> list = new ArrayList<String[]>();
		try {
			JSONArray ja = new JSONArray(PreferencesUtil.getString(context, name, "[]", name));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				list.add(new String[] { jo.getString("code"), jo.getString("name") });
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
