/*
 * Lets the user find a group in three ways: by typing an id and tapping the search row, by
 * scanning a QR code, or by opening the official group list. A typed search posts the id to the
 * searchgroup endpoint, turns the returned list into GroupListModel items with Gson and shows
 * them. Tapping an item asks groupinfo whether the user has joined and opens the group chat screen
 * or the unfamiliar-group screen. A scan sends the id taken from the code through the same search
 * and routes each returned entry by its own isJoin flag. The fields gid and groupName carry the
 * tapped item from the click handler to the groupinfo callback.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupListAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupListModel;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.zxing.camera.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupActivity extends BaseActivity implements IActivity,
		View.OnClickListener {
	// 扫描
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * The activity itself, kept in a field so the anonymous listeners and callbacks can build
	 * Intents and toasts without naming AddGroupActivity.this.
	 */
	private Context context = this;

	private RelativeLayout rlErCode;// 创建二维码群组扫码加群
	private RelativeLayout rlOfficialGroup;// 官方群
	private ListView lvGroupList;
	private EditText etSearchGroup;/* searchEdit */
	private RelativeLayout rl_search;
	private TextView tv_searchtext;
	private GroupListAdapter adapter;
	/**
	 * Written on each list tap and read inside the groupinfo callback when the response arrives,
	 * so it holds the most recently tapped group at that moment.
	 */
	private String gid;
	/**
	 * Set on the same tap as gid and passed as the groupname extra to whichever screen groupinfo
	 * selects.
	 */
	private String groupName;// 群名字

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);
		initTitleBar("加群", -1);
		// Must run before setLisener, because setLisener attaches listeners to the views that
		// initView looks up.
		initView();
		setLisener();
	}

	/**
	 * 加载搜索过的群列表数据
	 */
	private void loadData(String searchId) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
		httpParamsUtil.put("searchid", searchId);
		httpParamsUtil.put("mid", Contacts.mid);
		httpParamsUtil.put("page", "1");
		httpParamsUtil.put("limit", "30");
		// The request parameters travel as one JSON string under p, and the session id goes
		// separately under s.
		ajaxParams.put("p", httpParamsUtil.getJsonStr());
		ajaxParams.put("s",
				Contacts.session_id);
		finalHttp.post("https://api.group-service.example/group/searchgroup",
				ajaxParams, new AjaxCallBack<String>(getApplicationContext()) {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("结果==============>" + t);
						List<GroupListModel> listGroup = new ArrayList<GroupListModel>();
						try {
							JSONObject jo = new JSONObject(t);
							// Only a result of 1 changes the screen; any other value leaves the
							// list and search row as they were, with no message.
							if (1 == jo.getInt("result")) {
								String list = jo.getJSONObject("data").optString("list");
								System.out.println("list=====>"+list);
								Type listType = new TypeToken<List<GroupListModel>>() {
								}.getType();
								Gson gson = new Gson();
								listGroup = gson.fromJson(list, listType);
								
								// When no groups match, a toast says the group does not exist and
								// the search row stays visible. The adapter is still replaced
								// below, so any earlier results are cleared.
								if(listGroup.size() == 0){
									Toast.makeText(getApplicationContext(), "群组不存在", 1).show();
								}else{
									rl_search.setVisibility(View.GONE);
									lvGroupList.setVisibility(View.VISIBLE);
									// A new click listener is registered on every successful
									// search and replaces the previous one.
									lvGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											gid = ((GroupListModel) adapter.getItem(position)).getGid();
											groupName = ((GroupListModel) adapter.getItem(position)).getGroupname();
											getGroupDetails();
										}

										private void getGroupDetails() {
											FinalHttp finalHttp = AppManager.getFianlHttp();
											AjaxParams ajaxParams = AppManager.getAjaxParams();
											HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
											// groupinfo takes only the group id and the member id;
											// its response decides which screen to open.
											httpParamsUtil.put("gid", gid);
											httpParamsUtil.put("mid", Contacts.mid);
											ajaxParams.put("p", httpParamsUtil.getJsonStr());
											System.out.println("gid======>"+ajaxParams);
											ajaxParams.put("s",
													Contacts.session_id);
											finalHttp.post("https://api.group-service.example/group/groupinfo",
													ajaxParams,
													new AjaxCallBack<String>(context) {
														@Override
														public void onStart() {
															super.onStart();

														}

														@Override
														public void onSuccess(String t) {
															super.onSuccess(t);
															try {
																JSONObject jo = new JSONObject(t);
																if (1 == jo.getInt("result")) {
																	JSONObject joData = jo.getJSONObject("data");
																	System.out.println("joData==="+joData);
																	// An isjoin of "1" means the user is already a
																	// member and goes to the chat details. Any other
																	// value goes to the unfamiliar-group screen. Both
																	// screens receive the same gid and groupname extras.
																	if (joData.getString("isjoin").equals("1")) {
																		Intent intent1 = new Intent(
																				context,
																				GroupChatDetailsActivity.class);
																		intent1.putExtra("gid", gid);
																		intent1.putExtra("groupname", groupName);
																		startActivity(intent1);
																	} else {
																		Intent intent = new Intent(
																				context,
																				UnfamiliarGroupDetailsActivity.class);
																		intent.putExtra("gid", gid);
																		intent.putExtra("groupname", groupName);
																		startActivity(intent);
																	}
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}

														}

														@Override
														public void onFailure(
																Throwable t,
																int errorNo,
																String strMsg) {
															super.onFailure(t,
																	errorNo,
																	strMsg);
														}
													});

										}
									});
								}
								// Built for both empty and non-empty results, so an empty search
								// leaves an empty list behind.
								adapter = new GroupListAdapter(
										getApplicationContext(), listGroup);

								lvGroupList.setAdapter(adapter);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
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

	@Override
	public void initView() {
		rlErCode = (RelativeLayout) findViewById(R.id.rlErCode);
		lvGroupList = (ListView) findViewById(R.id.lvGroupList);
		etSearchGroup = (EditText) findViewById(R.id.etSearchGroup);
		tv_searchtext = (TextView) findViewById(R.id.tv_searchtext);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rlOfficialGroup = (RelativeLayout) findViewById(R.id.rlOfficialGroup);
		// 显示搜索的群号
		etSearchGroup.addTextChangedListener(new TextWatcher() {

			// Every edit shows the search row again and copies the current text into it, so the
			// row reappears after a search has hidden it. The results list is not hidden here.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				rl_search.setVisibility(View.VISIBLE);
				tv_searchtext.setText(etSearchGroup.getText().toString());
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

	@Override
	public void setLisener() {
		// All three rows are routed through onClick, which tells them apart by view id.
		rlErCode.setOnClickListener(this);
		rlOfficialGroup.setOnClickListener(this);
		rl_search.setOnClickListener(this);
	}

	// 创建二维码群组扫码加群
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the scan request is handled; any other request code falls through.
		switch (requestCode) {

		case SCANNIN_GREQUEST_CODE:
			// A cancelled or failed scan is ignored. Scan data is read only when the result is
			// RESULT_OK.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				System.out.println("显示扫描到的内容==========>" + bundle.getString("result"));
				// 解析二维码中的群号并查询群组
				try {
					// The scanned text must be a JSON object whose "data" field holds the group
					// id. Text that is not JSON throws a JSONException, which is only logged, and
					// no request is sent.
					JSONObject jo1 = new JSONObject(bundle.getString("result"));
					// Declared final so the callback below can capture it. It shadows the gid
					// field, which keeps its old value.
					final String gid = jo1.getString("data");
					FinalHttp finalHttp = AppManager.getFianlHttp();
					AjaxParams ajaxParams = AppManager.getAjaxParams();
					HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
					httpParamsUtil.put("searchid", gid);
					httpParamsUtil.put("mid", Contacts.mid);
					httpParamsUtil.put("page", "1");
					httpParamsUtil.put("limit", "30");
					ajaxParams.put("p", httpParamsUtil.getJsonStr());
					ajaxParams.put("s",
							Contacts.session_id);
					finalHttp
							.post("https://api.group-service.example/group/searchgroup",
									ajaxParams,
									new AjaxCallBack<String>(
											getApplicationContext()) {
										@Override
										public void onStart() {
											super.onStart();

										}

										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);
											System.out.println("结果==============>"
													+ t);
											List<GroupListModel> listGroup = new ArrayList<GroupListModel>();
											try {
												JSONObject jo = new JSONObject(
														t);
												if (1 == jo
														.getInt("result")) {
													String list = jo
															.getJSONObject(
																	"data")
															.optString("list");
													Type listType = new TypeToken<List<GroupListModel>>() {
													}.getType();
													Gson gson = new Gson();
													listGroup = gson
															.fromJson(
																	list,
																	listType);
													// Unlike a tap in the list, membership here comes
													// from each search entry's isJoin, with no groupinfo
													// request. One activity is started for every
													// returned entry, so two matches open two screens.
													// Each screen gets the scanned id as gid and that
													// entry's own group name.
													for (int i = 0; i < listGroup
															.size(); i++) {
														if (listGroup.get(i)
																.getIsJoin()
																.equals("1")) {
															Intent intent = new Intent(
																	getApplicationContext(),
																	GroupChatDetailsActivity.class);
															intent.putExtra(
																	"gid", gid);
															intent.putExtra(
																	"groupname",
																	listGroup
																			.get(i)
																			.getGroupname()); // 群名字
															System.out
																	.println("传过去的gid==============>"
																			+ gid);
															System.out
																	.println("传过去的groupname==============>"
																			+ listGroup
																					.get(i)
																					.getGroupname());
															startActivity(intent);
														} else {
															Intent intent = new Intent(
																	getApplicationContext(),
																	UnfamiliarGroupDetailsActivity.class);
															intent.putExtra(
																	"gid", gid);
															intent.putExtra("groupname", listGroup.get(i).getGroupname());
															startActivity(intent);
														}
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
										}
									});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search:
			// The search uses whatever the field holds at the moment of the tap. When the network
			// is down, only a "check network" toast is shown and no request is made.
			String searchId = etSearchGroup.getText().toString();
			if (Utils.isNetworkAvailable(context)) {
				loadData(searchId);
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;
		case R.id.rlErCode:// 创建二维码群组扫码加群
			Intent intent = new Intent();
			intent.setClass(AddGroupActivity.this, CaptureActivity.class);
			// CLEAR_TOP removes any activities above an existing CaptureActivity in the task
			// before the scanner is shown. Its answer arrives in onActivityResult under
			// SCANNIN_GREQUEST_CODE.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.rlOfficialGroup:// 官方群
			// The official group list is opened without expecting a result back.
			Intent intent1 = new Intent(getApplicationContext(),
					OfficalGroupActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
}
