/*
 * Lists the official groups of one area. initView must run first: it reads areaname and areaid
 * from the launching intent, and both the title and the request depend on them. initData then
 * posts areaid, mid, page 1 and limit 50 to the area-group endpoint. It binds the parsed data.list
 * through AreaOfficalGroupAdapter, or shows a toast when that list is empty.
 */
package com.cydanex.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.AreaOfficalGroupAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.OfficalGroupModel;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaOfficalGroupActivity extends BaseActivity implements IActivity {

	private ListView listFriendApply;
	private List<OfficalGroupModel> friendApplyList;
	private AreaOfficalGroupAdapter adapter;
	private Context ctx;
	private String areaName;
	private String areaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_apply_layout);
		ctx = this;
		friendApplyList = new ArrayList<OfficalGroupModel>();
		// initView has to come before initTitleBar. Otherwise areaName is still null and the title
		// reads "null官方群".
		initView();
		initTitleBar();
		setLisener();
		if (Utils.isNetworkAvailable(context)) {
			initData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}

	private void initTitleBar() {
		initTitleBar(areaName + "官方群", -1);

	}

	private void initData() {

		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("areaid", areaid);
		paramsUtil.put("mid", Contacts.mid);
		// Only the first page is requested, holding at most 50 groups; no further pages are
		// loaded.
		paramsUtil.put("page", "1");
		paramsUtil.put("limit", "50");
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params====>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.service.example/group/areagroup", params, new AjaxCallBack<String>(
				this.getApplicationContext()) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println(t);
				List<OfficalGroupModel> listGroupArea = new ArrayList<OfficalGroupModel>();
				try {
					JSONObject jo = new JSONObject(t);
					// Any result other than 1 is dropped without a message, leaving the list
					// empty.
					if (1 == jo.getInt("result")) {

						JSONObject jo1 = jo.getJSONObject("data");
						String list = jo1.optString("list");
						Type listType = new TypeToken<List<OfficalGroupModel>>() {
                        }.getType();
						final Gson gson = new Gson();
						listGroupArea = gson.fromJson(list, listType);
						// An empty array gives a long toast built on the application context, and
						// no adapter is set.
						if (listGroupArea.size() == 0) {
							Toast.makeText(
									AreaOfficalGroupActivity.this.getApplicationContext(),
									"没有官方群", Toast.LENGTH_LONG).show();
						} else {
							adapter = new AreaOfficalGroupAdapter(ctx,
									listGroupArea);
							listFriendApply.setAdapter(adapter);

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	
	@Override
	public void initView() {
		Intent intent = this.getIntent();
		// Both extras are read here, before initTitleBar and initData use them; an absent extra
		// leaves the field null.
		areaName = intent.getStringExtra("areaname");
		areaid = intent.getStringExtra("areaid");

		listFriendApply = (ListView) findViewById(R.id.listFriendApply);
	}

	@Override
	public void setLisener() {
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

}
