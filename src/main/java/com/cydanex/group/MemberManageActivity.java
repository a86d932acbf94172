/*
 * Shows a group's member list fetched from the server, filters it live as the user types in the
 * search box, and opens a detail screen for a tapped member. onCreate binds the views and the text
 * watcher, then calls loadData only when the network is available. loadData's callback fills
 * listGroupMemberListModel and builds the adapter, and filterData does nothing until both exist.
 * Tapping another member calls checkFriendType, whose reply type picks which details screen to
 * start for a result. A result code of 1 from that screen closes this one.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.MemberManageAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.MemberManage;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.sortlistview.CharacterParser;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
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

public class MemberManageActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lv;
	private MemberManageAdapter adapter;
	/**
	 * Full, unfiltered member list from the last response. filterData reads it and hands the
	 * adapter a subset. It stays null until a response arrives, then may be empty, or null again
	 * if Gson parses nothing.
	 */
	private List<MemberManage> listGroupMemberListModel;
	private EditText etSearchGroup;
	private ImageView ivSearch;
	private CharacterParser characterParser;
	/**
	 * Request code for every details screen started from checkFriendType; onActivityResult ignores
	 * it and checks only resultCode.
	 */
	private static final int DELETE_MEMBER = 0X01;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manage);
		// Keeps the keyboard hidden on entry even though the search field is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
		initTitleBar("成员管理", -1);
		initView();
		setLisner();
		// With no network no request is sent, so the list and adapter stay null and typing in the
		// search box has no effect.
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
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

	private void setLisner() {
		etSearchGroup.setOnClickListener(this);

		etSearchGroup.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Runs on every edit with the whole current text, so each keystroke re-filters the
				// full list rather than the previous result.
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
	}

	public void filterData(String filterStr) {
		// 成员列表尚未加载或为空时没有可过滤的内容
		if (adapter == null || listGroupMemberListModel == null) {
			return;
		}
		List<MemberManage> filterDateList = new ArrayList<MemberManage>();
		// Empty text hands the adapter the full list object itself, restoring every member.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listGroupMemberListModel;
		} else {
			filterDateList.clear();
			for (MemberManage sortModel : listGroupMemberListModel) {
				String name = sortModel.getNickname();
				// A member matches if the nickname contains the text anywhere, or if
				// characterParser.getSelling(name) starts with it. Both checks are case-sensitive,
				// so typing "Zh" does not match a result that begins "zh".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					System.out.println("nickname====================>"
							+ characterParser.getSelling(name));
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.updateListView(filterDateList);
	}

	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
		// The request packs mid and gid as one JSON string under "p" and sends the session id
		// under "s". If "group_mid" was never stored, the key name itself is sent as gid.
		httpParamsUtil.put("mid", Contacts.mid);
		httpParamsUtil
				.put("gid",
						PreferencesUtil.getString(getApplicationContext(),
								"group_mid", "group_mid"));

		ajaxParams.put("p", httpParamsUtil.getJsonStr());
		ajaxParams.put("s", Contacts.session_id);

		finalHttp.post("https://api.example/group/memberlist", ajaxParams,
				new AjaxCallBack<String>(getApplicationContext()) {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("群成员===============>" + t);
						// Reset before parsing, so a reply whose result is not 1 leaves an empty
						// list rather than the old one. No adapter is built in that case.
						listGroupMemberListModel = new ArrayList<MemberManage>();
						try {
							JSONObject jo = new JSONObject(t);
							int result = jo.getInt("result");
							if (1 == result) {
								JSONObject data = jo.getJSONObject("data");
								// optString yields an empty string when "list" is absent. Gson
								// then returns null, which the check below treats the same as no
								// members.
								String jsonArray = data.optString("list");

								System.out.println("list====" + jsonArray);

								Type listType = new TypeToken<List<MemberManage>>() {
								}.getType();
								Gson gson = new Gson();
								listGroupMemberListModel = gson.fromJson(
										jsonArray, listType);

								if (listGroupMemberListModel == null
										|| listGroupMemberListModel.size() == 0) {
									Toast.makeText(getApplicationContext(),
											"没有群成员", Toast.LENGTH_LONG).show();
								} else {
									// The adapter is created only here. Later searches change what
									// it shows through updateListView instead of building a new
									// adapter.
									adapter = new MemberManageAdapter(
											listGroupMemberListModel,
											getApplicationContext());
									lv.setAdapter(adapter);
									lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick( AdapterView<?> parent, View arg1, int position,long arg3) {
											// The member is read from the adapter at the tapped
											// position, not from listGroupMemberListModel, so a
											// tap while a filter is active uses the filtered
											// entry.
											String fmid = ((MemberManage) adapter.getItem(position)).getMid();
											if (fmid.equals(Contacts.mid)) {
												// Tapping your own entry opens your profile screen
												// with a plain startActivity, so no result comes
												// back to this screen.
												Intent intent = new Intent(MemberManageActivity.this,FriendDetailInfoActivity.class);
												intent.putExtra("flag", "MemberManage");
												
												MemberManageActivity.this.startActivity(intent);
												
											} else {
												if (Utils.isNetworkAvailable(context)) {
													checkFriendType(((MemberManage) adapter
															.getItem(position))
															.getMid());
												} else {
													ToastUtil.showToastbyString(
															context, "请检查网络");
												}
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

	// 请求服务器确定是否为好友
	private void checkFriendType(String fmid) {
		// Same request shape as loadData, with the tapped member's id added as fmid.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
		httpParamsUtil.put("mid", Contacts.mid);// 用户mid
		httpParamsUtil.put("fmid", fmid);// 好友id

		ajaxParams.put("p", httpParamsUtil.getJsonStr());
		ajaxParams.put("s", Contacts.session_id);

		finalHttp.post("https://api.example/account/Friends/getFriendInfo", ajaxParams,
				new AjaxCallBack<String>(getApplicationContext()) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("结果===========>" + t);
						try {
							JSONObject jo = new JSONObject(t);
							// Here result is compared as the string "1", while loadData reads it
							// with getInt.
							if (jo.getString("result").equals("1")) {
								JSONObject dataJo = jo.getJSONObject("data");
								String type = dataJo.getString("type");
								Intent intent = new Intent();
								// Type "1" sends the full profile, taking the id from "fmid", to
								// MemberManageDetailsTwoActivity. Any getString on a missing field
								// throws JSONException, which is caught below, and then no screen
								// opens.
								if (type.equals("1")) {
									String nickname = dataJo
											.getString("nickname");
									String rmark = dataJo.getString("rmark");
									String city = dataJo.getString("city");
									String province = dataJo
											.getString("province");
									String grade = dataJo.getString("grade");
									String fmid = dataJo.getString("fmid");
									String photo = dataJo.getString("photo");
									String source = dataJo.getString("source");
									String sign = dataJo.getString("sign");

									intent.setClass(getApplicationContext(),
											MemberManageDetailsTwoActivity.class);
									intent.putExtra("nickname", nickname);
									intent.putExtra("rmark", rmark);
									intent.putExtra("city", city);
									intent.putExtra("province", province);
									intent.putExtra("grade", grade);
									intent.putExtra("fmid", fmid);
									intent.putExtra("photo", photo);
									intent.putExtra("sign", sign);
									intent.putExtra("source", source);
									startActivityForResult(intent, DELETE_MEMBER);
								} else if (type.equals("2")) {
									// Type "2" takes the id from "mid" and adds verify,
									// source_type "3" and a fixed source text.
									intent.setClass(getApplicationContext(),
											MemberManageDetailsActivity.class);
									String fmid = dataJo.getString("mid");
									String photo = dataJo.getString("photo");
									String nickname = dataJo
											.getString("nickname");
									String verify = dataJo.getString("verify");
									String city = dataJo.getString("city");
									String province = dataJo
											.getString("province");
									String sign = dataJo.getString("sign");
									intent.putExtra("nickname", nickname);
									intent.putExtra("photo", photo);
									intent.putExtra("city", city);
									intent.putExtra("fmid", fmid);
									intent.putExtra("verify", verify);
									intent.putExtra("province", province);
									intent.putExtra("source_type", "3");
									intent.putExtra("sign", sign);
									intent.putExtra("source", "通过群添加");
									startActivityForResult(intent, DELETE_MEMBER);
								} else {
									// Any other type sends only nickname, city and the id from
									// "mid".
									intent.setClass(getApplicationContext(),
											MemberManageDetailsActivity.class);
									String fmid = dataJo.getString("mid");
									String nickname = dataJo
											.getString("nickname");
									String city = dataJo.getString("city");
									intent.putExtra("nickname", nickname);
									intent.putExtra("city", city);
									intent.putExtra("fmid", fmid);
									startActivityForResult(intent, DELETE_MEMBER);

								}

							} else {
								// When result is not "1", the server's msg is shown as a toast.
								ToastUtil.showToastbyString(
										getApplicationContext(),
										jo.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On failure only the base handling runs; the user sees no message here.
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	private void initView() {
	   // characterParser must be set before filterData runs. onCreate calls initView before
	   // setLisner registers the text watcher, which guarantees this.
	   characterParser = CharacterParser.getInstance();
		lv = (ListView) findViewById(R.id.lvMemberManage);
		etSearchGroup = (EditText) findViewById(R.id.etSearchGroup);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.etSearchGroup:
			// Tapping the search box shows its cursor.
			etSearchGroup.setCursorVisible(true);

			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from any child started for a result closes this screen. Other result
		// codes leave it open.
		switch (resultCode) {
		case 1:
			finish();
			break;
		}
		
	}

}
