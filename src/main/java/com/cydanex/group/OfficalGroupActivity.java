/*
 * Shows the list of group areas fetched from the server, sorted by the first pinyin letter of each
 * area name, with an A–Z side bar for jumping and a search field that filters the list. onCreate
 * builds the views and listeners, then loadData posts the member id and session id; its callback
 * parses the reply through filledData, sorts it and installs a new adapter. SourceDateList keeps
 * the full sorted data while the adapter holds what is shown, and filterData rebuilds the shown
 * list from SourceDateList on each text change. Tapping an entry opens AreaOfficalGroupActivity
 * with that area's name and id; side-bar touches and searches made before a successful load only
 * show a toast, since adapter is still null.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.OfficalGroupAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupArea;
import com.cydanex.inter.IActivity;
import com.cydanex.sortlistview.CharacterParser;
import com.cydanex.sortlistview.PinyinComparatorForOfficalGroup;
import com.cydanex.sortlistview.SideBar;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficalGroupActivity extends BaseActivity implements IActivity,View.OnClickListener{

	private TextView dialog;
	private OfficalGroupAdapter adapter;
	private SideBar sideBar;
	private ListView sortListView;//展示listview
	/**
	 * Full sorted list from the last successful load; null before that or when parsing failed.
	 * filterData reads it but never edits it, and an empty search passes this same list object to
	 * the adapter.
	 */
	private List<GroupArea> SourceDateList;//存放数据的list
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;//转换类
	private PinyinComparatorForOfficalGroup pinyinComparator;//list排序类
	private EditText etSearchGroup;
    private ImageView ivSearch;
	private RelativeLayout rlSearchFriend;
	private TextView tvSearchText;
	/**
	 * Set on the first tap of the search bar so the placeholder is swapped for the edit field only
	 * once; nothing here sets it back.
	 */
	private boolean isSearch = false;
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
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offical_group);
		initTitleBar("官方群",-1);
		initView();
		setLisener();
		// The request is made only when a network is reported; otherwise the list stays empty and
		// adapter stays null.
		if(Utils.isNetworkAvailable(context)){
			loadData();
		}else{
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}
	private void loadData() {
		FinalHttp finalHttp  = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// The request carries the member id packed as JSON under "p" and the session id under "s",
		// both read from static fields of Contacts, so those must be set before this screen opens.
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://service.example/group/getgrouparea", params, new AjaxCallBack<String>( getApplicationContext() ){

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println(t);
						List<GroupArea> data = new ArrayList<>();
						try {
							JSONObject json = new JSONObject(t);
							// Only a result of 1 is handled; any other value, or a JSON error,
							// leaves the list and adapter untouched and shows no message.
							if(1==json.getInt("result")){
								SourceDateList = filledData(t);
								// filledData returns null on a parse error or an absent list,
								// leaving SourceDateList null, which filterData checks for.
								if (SourceDateList == null) {
									return;
								}
								// 根据a-z进行排序源数据
						    	Collections.sort(SourceDateList, pinyinComparator);
						    	// Each successful load replaces the adapter; it is given the same
						    	// list object as SourceDateList.
						    	adapter = new OfficalGroupAdapter(SourceDateList, getApplicationContext());
						        sortListView.setAdapter(adapter);
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
			});
	}

	@Override
	public void initView() {
		//实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator =  new PinyinComparatorForOfficalGroup();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		rlSearchFriend=(RelativeLayout) findViewById(R.id.rlSearchFriend);
		tvSearchText=(TextView) findViewById(R.id.tvSearchText);
		sideBar.setTextView(dialog);
		//设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
            	if(adapter==null){
            		ToastUtil.showToastbyString(context, "没有数据,请重新加载");
            	}else{
            		// Only the first character of the touched letter is used; -1 means no section
            		// starts with it, so the list is left where it is.
            		int position = adapter.getPositionForSection(s.charAt(0));
                	if(position != -1){
                		sortListView.setSelection(position);
                	}
            	}
            }
        });
		
		sortListView = (ListView) findViewById(R.id.lvOfficalGroup);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getApplicationContext(),AreaOfficalGroupActivity.class);
				// The tapped area is read back from the adapter by position rather than from
				// SourceDateList.
				intent.putExtra("areaname", ((GroupArea)(adapter.getItem(position))).getAreaname());
				intent.putExtra("areaid", ((GroupArea)(adapter.getItem(position))).getAreaid());
				startActivity(intent);
			}
		});
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		etSearchGroup = (EditText) findViewById(R.id.etSearchGroup);
	}
	/**
	 * 为ListView填充数据
	 * @param date
	 * @return
	 */
	private List<GroupArea> filledData(String date) {
		List<GroupArea> mSortList = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(date);
			String  str = json.getJSONObject("data").optString("list");
			Type type = new TypeToken<List<GroupArea>>() {
			}.getType();
			Gson gson = new Gson();
			mSortList = gson.fromJson(str, type);
			if (mSortList == null) {
				return null;
			}
			for (int i = 0; i < mSortList.size(); i++) {
				//汉字转换成拼音
				String pinyin;
				if(!TextUtils.isEmpty(mSortList.get(i).getAreaname())) {
					// The sort letter is the upper-cased first character of the name's pinyin
					// spelling, e.g. a spelling starting with "b" gives "B"; empty names get "#"
					// directly.
					pinyin = characterParser.getSelling(mSortList.get(i).getAreaname()).substring(0, 1).toUpperCase();
				}else{
					pinyin = "#";
				}
				// 正则表达式，判断首字母是否是英文字母
				if (pinyin.matches("[A-Z]")) {
					mSortList.get(i).setSortLetters(pinyin.toUpperCase());
				} else {
					mSortList.get(i).setSortLetters("#");
				}
			}
		} catch (JSONException | JsonParseException e) {
			e.printStackTrace();
			return null;
		}
		return mSortList;
	}
	@Override
	public void setLisener() {
		rlSearchFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSearch) {
					tvSearchText.setVisibility(View.GONE);
					etSearchGroup.setVisibility(View.VISIBLE);
					isSearch = true;
				}
			}
		});
// Filtering runs on every change, deletions included, so clearing the field brings back the full
// list.
etSearchGroup.addTextChangedListener(new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
		filterData(s.toString());
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
});
etSearchGroup.setOnClickListener(this);
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	public void filterData(String filterStr){
		List<GroupArea> filterDateList = new ArrayList<>();
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			if (SourceDateList==null) {
				ToastUtil.showToastbyString(context, "没有数据,请重试");
			}else{
				
				filterDateList.clear();
				for(GroupArea sortModel : SourceDateList){
					String name = sortModel.getAreaname();
					if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
						filterDateList.add(sortModel);
					}
				}
			}
		}
		if (adapter==null) {
			ToastUtil.showToastbyString(context, "没有数据,请从新加载");
		}else{
			// The result is sorted again on each call before going to the adapter; with empty text
			// this re-sorts SourceDateList itself, which is already in that order.
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
