/*
 * Shows the members of one group in a grid, fetched from the server for the group id in the
 * launching intent's "gid" extra. onCreate binds the grid and sets the title, and it starts a load
 * only when the network is available. It then registers a receiver that reruns the same load on a
 * matching broadcast, and onDestroy unregisters it. Each load posts the member and group ids,
 * parses the returned list with Gson and installs a new adapter, whose last cell opens the
 * group-building screen in add-member mode.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupMemberListAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupMemberListModel;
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

public class GroupMemberListActivity extends BaseActivity implements IActivity {
	private Context context = this;
	private GridView gvGroupMemberList;
	private GroupMemberListAdapter adapter;
	private ReceiveGroupMemberListBroadCast receiveGroupMemberListBroadCast;
	/**
	 * Action string the receiver is registered for in onCreate; the same text is also the "data"
	 * value the receiver checks before reloading.
	 */
	private String flag="groupMemberList";
	private static final String FLAG = "AddMember";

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(receiveGroupMemberListBroadCast);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		initView();
		initTitleBar("群成员", -1);

		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
		// Registered whatever the network state was, so a later broadcast can still fill the grid
		// when the first load was skipped.
		receiveGroupMemberListBroadCast = new ReceiveGroupMemberListBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(flag);
		registerReceiver(receiveGroupMemberListBroadCast, filter);

	}
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		Intent intent =getIntent();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid",intent.getStringExtra("gid"));

		// The member and group ids travel together as one JSON string under "p", while the session
		// id is sent separately under "s".
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params=========>"+params);

		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.groupservice.example/group/memberlist", params,
				new AjaxCallBack<String>(GroupMemberListActivity.this.context) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						List<GroupMemberListModel> listGroupMemberListModel =new ArrayList<GroupMemberListModel>();
						try {
							JSONObject jo = new JSONObject(t);
							int result = jo.getInt("result");
							// Only result 1 is handled; any other result, or a JSONException
							// caught below, leaves the grid unchanged with no message.
							if (1 == result) {
								JSONObject joData = jo.getJSONObject("data");
								String list = joData.optString("list");
								System.out.println("list===="+list);
								Type listType = new TypeToken<List<GroupMemberListModel>>() {
								}.getType();
								Gson gson = new Gson();
								// Turns the array text from data.list into member models, using
								// the generic list type captured by the TypeToken above.
								listGroupMemberListModel = gson.fromJson(list, listType);
									if(listGroupMemberListModel.size()==0){
									Toast.makeText(context,"没有群成员",Toast.LENGTH_LONG).show();
								}else {

									//初始化了groupMemberListAdapter

									adapter=new GroupMemberListAdapter(listGroupMemberListModel,context);
									gvGroupMemberList.setAdapter(adapter);
										gvGroupMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
												// 当为点击的position和最后一个相等时候，就打开邀请好友界面
												if (position == arg0.getCount() - 1) {
													Intent intent = new Intent(context, BuildNewGroupActivity.class);
													intent.putExtra("flag", "AddMember");
													startActivity(intent);
												}
											}
										});


								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}


	public class ReceiveGroupMemberListBroadCast extends BroadcastReceiver
	{


		@Override
		public void onReceive(Context context, Intent intent) {

			String msg = intent.getStringExtra("data");

			// Reloads only when the "data" extra equals groupMemberList; any other value is
			// ignored.
			if(msg.equals("groupMemberList")){
				//初始化数据
				loadData();

			}
		}

	}
	@Override
	public void initView() {
		gvGroupMemberList = (GridView)findViewById(R.id.gvGroupMemberList);
	}
	@Override
	public void setLisener() {

	}
}
