/*
 * Shows the join applications for the group whose id is in preferences under "group_mid", using
 * three posts that each send the user's mid, that group id and the session id. loadData fetches
 * the list and, when it is not empty, installs an item listener that requests one applicant's
 * details and opens DetailsStrangerActivity with them. The "清空" action opens a confirmation popup
 * whose OK button posts the delete request and empties the list view. Opening the screen also
 * deletes the shared preferences file named GroupApplyNum at a fixed path under the app's data
 * directory.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.AddGroupApplyAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.AddGroupApply;
import com.cydanex.entity.Contacts;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

/**
 * 
 * <加群申请列表>
 * <功能详细描述>
 * 
 */
public class GroupAddGroupApplyActivity extends BaseActivity implements View.OnClickListener {
	private Context context = this;
	private ListView lv;
	private AddGroupApplyAdapter adapter;
	/**
	 * Source for item clicks: the tapped position indexes this list for the status, while the
	 * applicant mid is read from the adapter at the same position, so both must hold the same
	 * entries in the same order.
	 */
	private List<AddGroupApply> listAddGroupApply;
	/**
	 * Null whenever no popup exists; each button handler dismisses it and sets the field back to
	 * null, so the next showPop builds a fresh one.
	 */
	private PopupWindow popupWindow;
	/**
	 * Set from the tapped application just before its details are requested.
	 */
	private String status;
	/**
	 * Opened once per instance, when the activity object is constructed, from the application's
	 * database configuration.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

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
		setContentView(R.layout.acivity_add_group_apply);
		initTitleBar("加群申请", -1);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.TextAction("清空") {

			@Override
			public void performAction(View view) {
				showPop(GroupAddGroupApplyActivity.this, "");
			}
		});

		initView();
		setLisener();
		// The list load and the file deletion below do not depend on each other; the file is
		// removed even when there is no network.
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
		//进来清空保存加群申请的sharedperference
		if (FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml")) {
			FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml");
		}

	}

	/**
	 * 
	 * <清空加群申请确认popwindow>
	 * <功能详细描述>
	 * @param context
	 * @param content
	 */
	public void showPop(Context context, String content) {
		View view = View.inflate(context, R.layout.popwindow_exit, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		// Shows the content argument as given, while the title line carries the actual question;
		// the only caller passes an empty string.
		tvContent.setText(content);
		((TextView) view.findViewById(R.id.tv_title)).setText("是否确认清空加群申请列表?");
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed whether or not the request is sent, so with no network
				// the user only sees the toast.
				if (Utils.isNetworkAvailable(context)) {
					exitGroup();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
				popupWindow.dismiss();
				popupWindow = null;
			}

			/**
			 * 清空加群申请网络请求
			 * <功能详细描述>
			 */
			private void exitGroup() {
				// Posts the request that deletes the group's join applications, built from the
				// same mid, gid and session fields as the list request.
				FinalHttp finalHttp = AppManager.getFianlHttp();
				AjaxParams params = AppManager.getAjaxParams();
				HttpParamsUtil paramsUtil = new HttpParamsUtil();
				paramsUtil.put("mid", Contacts.mid);
				paramsUtil.put("gid", PreferencesUtil.getString(context, "group_mid", "group_mid"));
				params.put("p", paramsUtil.getJsonStr());
				params.put("s", Contacts.session_id);
				finalHttp.post("https://api.server.example/group/deleteapplylist", params, new AjaxCallBack<String>(context) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println(t);
						try {
							JSONObject jo = new JSONObject(t);
							// getString turns a numeric result into its text, so this check
							// matches both 1 and "1" from the server.
							if (jo.getString("result").equals("1")) {

								Debuger.showToastShort(GroupAddGroupApplyActivity.this, "清空成功!");
								// Detaching the adapter empties the view, but listAddGroupApply
								// and adapter still hold the old entries.
								lv.setAdapter(null);

							} else {
								ToastUtil.showToastbyString(context, jo.getString("msg"));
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
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		view.findViewById(R.id.allPop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		// Three cases: a popup already showing is left alone; one that exists but was closed by
		// something other than the buttons gets the new view and is shown again; otherwise a new
		// full-screen popup is created.
		if (popupWindow != null && popupWindow.isShowing()) {
			// already showing
		} else if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.setContentView(view);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		} else {
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Being focusable lets the popup take key events such as back, and with outside touch
			// enabled and a background drawable set it can also close on an outside touch; that
			// path does not null the field, which is how the middle case above is reached.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popupWindow.update();
		}
	}

	private void setLisener() {

	}

	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", PreferencesUtil.getString(context, "group_mid", "group_mid"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.server.example/group/applylist", params, new AjaxCallBack<String>(context) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println(t);
				// Reset before parsing, so a failed parse leaves an empty list rather than the
				// previous one.
				listAddGroupApply = new ArrayList<AddGroupApply>();
				try {
					JSONObject jo = new JSONObject(t);
					if (jo.getInt("result") == 1) {
						String list = jo.getJSONObject("data").optString("list");
						Type listType = new TypeToken<List<AddGroupApply>>() {
						}.getType();
						Gson gson = new Gson();
						listAddGroupApply = gson.fromJson(list, listType);
						// Gson returns null for an empty string, which optString yields when
						// "list" is missing, so null becomes an empty list before the size check.
						if (listAddGroupApply == null) {
							listAddGroupApply = new ArrayList<AddGroupApply>();
						}
						if (listAddGroupApply.size() == 0) {
							Toast.makeText(context, "加群申请为空", Toast.LENGTH_LONG).show();
						} else {
							adapter = new AddGroupApplyAdapter(context, listAddGroupApply);
							lv.setAdapter(adapter);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
									status = listAddGroupApply.get(position).getStatus();
									FinalHttp finalHttp = AppManager.getFianlHttp();
									AjaxParams params = AppManager.getAjaxParams();
									HttpParamsUtil paramsUtil = new HttpParamsUtil();
									paramsUtil.put("mid", Contacts.mid);
									paramsUtil.put("gid", PreferencesUtil.getString(context, "group_mid", "group_mid"));
									// gmid names the applicant whose details are requested; the
									// details screen gets the mid from the reply, not this value.
									paramsUtil.put("gmid", ((AddGroupApply) adapter.getItem(position)).getMid());
									params.put("p", paramsUtil.getJsonStr());
									params.put("s", Contacts.session_id);
									finalHttp.post("https://api.server.example/group/applyinfo", params, new AjaxCallBack<String>(context) {

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);
											System.out.println(t);
											try {
												JSONObject jo = new JSONObject(t);
												if (jo.getString("result").equals("1")) {
													JSONObject dataJo = jo.getJSONObject("data");
													dataJo.getString("type");
													// Each getString throws JSONException when its key
													// is missing, so a reply lacking any one of these
													// fields opens nothing and only prints the stack
													// trace.
													String nickname = dataJo.getString("nickname");
													String city = dataJo.getString("city");
													String grade = dataJo.getString("grade");
													String mid = dataJo.getString("mid");
													System.out.println("拿到的mid===========>" + mid);
													String intro = dataJo.getString("intro");
													String photo = dataJo.getString("photo");
													String sign = dataJo.getString("sign");
													Intent intent = new Intent(context, DetailsStrangerActivity.class);
													intent.putExtra("nickname", nickname);
													intent.putExtra("city", city);
													intent.putExtra("grade", grade);
													intent.putExtra("mid", mid);
													intent.putExtra("intro", intro);
													intent.putExtra("photo", photo);
													intent.putExtra("sign", sign);
													// The group id is read again from preferences so the
													// details screen receives the group the application
													// belongs to.
													intent.putExtra("gid", PreferencesUtil.getString(context, "group_mid", "group_mid"));
													startActivity(intent);
												} else {
													ToastUtil.showToastbyString(context, jo.getString("msg"));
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
							});
						}

					} else {
						// A non-1 result shows the server's msg text; if msg is missing, getString
						// throws and the catch below only prints the trace.
						Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_LONG).show();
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

	private void initView() {
		lv = (ListView) findViewById(R.id.lvRemberManage);
	}

	@Override
	public void onClick(View view) {

	}

}
