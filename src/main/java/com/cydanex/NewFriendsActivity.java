/*
 * Offers three ways to reach a new friend: tapping the search box opens NewFriendsTwoActivity, the
 * contacts row opens PhoneNoteActivity, and the QR row starts CaptureActivity for a result. When a
 * scan returns RESULT_OK, onActivityResult reads the scanned text as JSON, takes its "data" field
 * as the friend id, and posts it with the current user's mid and session id. The reply's "type"
 * decides the next screen: "1" opens FriendDetailInfoActivity and "2" opens
 * NewFriendsDetailsActivity, while a result other than "1" shows the server's "msg". onCreate
 * calls initView before setLisener because the listeners are attached to the views that initView
 * looks up.
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.NewFriendsModel;
import com.cydanex.inter.IActivity;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.utils.ActionSheet;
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

/**
 * 新的朋友  添加朋友的界面
 *
 */
public class NewFriendsActivity extends BaseActivity implements IActivity,
		View.OnClickListener, ActionSheet.MenuItemClickListener {
	/**
	 * Holds the activity itself, so the anonymous HTTP callbacks can reach it as
	 * NewFriendsActivity.this.context when building intents and toasts.
	 */
	private Context context = this;

	private EditText etSearchKey;
	private RelativeLayout rlSearchFriend;
	private RelativeLayout rl_ercode;// 二维码
	/**
	 * Request code passed to startActivityForResult; onActivityResult only handles a reply that
	 * carries this value.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private RelativeLayout rl_note;
	private RelativeLayout rl_weixin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends);
		initTitleBar("新的朋友", -1);
		initView();
		setLisener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired: each onResume report here is matched by the onPause
		// report below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initView() {

		etSearchKey = (EditText) findViewById(R.id.etSearchKey);
		rlSearchFriend = (RelativeLayout) findViewById(R.id.rlSearchFriend);
		rl_ercode = (RelativeLayout) findViewById(R.id.rl_ercode);
		rl_note = (RelativeLayout) findViewById(R.id.rl_note);
	}

	@Override
	public void setLisener() {

		etSearchKey.setOnClickListener(this);
		rlSearchFriend.setOnClickListener(this);
		rl_ercode.setOnClickListener(this);
		rl_note.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.etSearchKey:
			Intent intent2 = new Intent(context, NewFriendsTwoActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_ercode:
			// 打开扫描界面扫描条形码或二维码
			Intent openCameraIntent = new Intent();
			openCameraIntent.setClass(this, CaptureActivity.class);

			// With CLEAR_TOP, an existing CaptureActivity in the task is brought forward and
			// anything above it is cleared, so a second scanner is not stacked.
			openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.rl_note:
			// 跳转到通讯录
			Intent intent = new Intent(context, PhoneNoteActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a bottom action sheet with two share targets and a cancel button; touching outside
	 * does not dismiss it, and a tapped item's index goes to onItemClick here.
	 */
	private void showShare() {
		ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle("取消");
		menuView.addItems("微信好友", "微信朋友圈");
		menuView.setItemClickListener(this);
		menuView.setCancelableOnTouchMenuOutside(false);
		menuView.showMenu();
	}

	@Override
	public void onItemClick(int itemPosition) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The scanner returns its decoded text in the extras under the key "result".
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				String result = bundle.getString("result");
				System.out.println("显示扫描到的内容================>" + result);
				// If the scanned text is not JSON with a string "data" field, the exception is
				// printed, data2 stays null, and the request below is still sent with that value
				// as fmid.
				String data2 = null;
				try {
					JSONObject jsonObject = new JSONObject(result);
					data2 = jsonObject.getString("data");
					System.out.println("joData===========>" + data2);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The lookup is only attempted with a network connection; otherwise the user gets
				// a toast and nothing is sent.
				if (Utils.isNetworkAvailable(context)) {
					// http请求
					FinalHttp finalHttp = AppManager.getFianlHttp();
					AjaxParams params = AppManager.getAjaxParams();

					HttpParamsUtil paramsUtil = new HttpParamsUtil();
					paramsUtil.put("mid", Contacts.mid);
					paramsUtil.put("fmid", data2);
					// "p" carries the JSON string that HttpParamsUtil built from mid and fmid, for
					// example {"mid":"<own id>","fmid":"<scanned id>"}, and "s" carries the login
					// session id.
					params.put("p", paramsUtil.getJsonStr());
					params.put("s", Contacts.session_id);
					finalHttp
							.post("https://online.interface.friends-app.example/account/Friends/getFriendInfo",
									params,
									new AjaxCallBack<String>(context) {

										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);
											System.out.println("打印的+=====>" + t);
											try {
												JSONObject jsonObject = new JSONObject(
														t);
												String result = jsonObject
														.getString("result");
												// The result code is compared as the string "1", so
												// a reply holding it as a string matches.
												if(result.equals("1")){
													// Every getString below throws JSONException if its
													// key is absent. A missing field therefore ends the
													// whole branch before startActivity, and the catch
													// only prints the error.
													JSONObject dataObject = jsonObject.getJSONObject("data");
													 String type = dataObject.getString("type");
													 String mid=dataObject.getString("mid");
													 String nickname=dataObject.getString("nickname");
													 String city=dataObject.getString("city");
													 String photo=dataObject.getString("photo");
													 if(type.equals("1")){//是好友  进入好友详情界面
														 Intent intent = new Intent(NewFriendsActivity.this.context,FriendDetailInfoActivity.class);
														 intent.putExtra("nickname", dataObject.getString("nickname"));//名字
														 intent.putExtra("remark", dataObject.getString("rmark"));
														 intent.putExtra("city", dataObject.getString("city"));//地区
														 intent.putExtra("grade", dataObject.getString("grade"));
														 intent.putExtra("fmid", dataObject.getString("fmid"));
														 intent.putExtra("source", dataObject.getString("source"));
														 intent.putExtra("photo", dataObject.getString("photo"));//头像
														 // Marks the intent with a fixed "codeActivity" value
														 // so the detail screen receives the origin together
														 // with the friend's fields.
														 intent.putExtra("flag", "codeActivity");
														 startActivity(intent);
													 }else if(type.equals("2")){//不是好友 进入新的朋友详情界面
														 Intent intent = new Intent(NewFriendsActivity.this.context,NewFriendsDetailsActivity.class);
														 intent.putExtra("nickname", dataObject.getString("nickname"));//昵称
														 intent.putExtra("mid", dataObject.getString("mid"));
														 intent.putExtra("city", dataObject.getString("city"));//地区
														 intent.putExtra("province", dataObject.getString("province"));
														 intent.putExtra("county", dataObject.getString("county"));
														 intent.putExtra("photo", dataObject.getString("photo"));//头像
														 intent.putExtra("verify", dataObject.getString("verify"));//验证信息
														 intent.putExtra("source_type", "2");//二维码
														 intent.putExtra("source", "二维码");
														startActivity(intent);
													 }
												}else{
													 // Any result other than "1" shows the server's "msg"
													 // text as a toast.
													 ToastUtil.showToastbyString(NewFriendsActivity.this.context,jsonObject.getString("msg"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											// A transport failure is only handed to the base
											// callback, and this code shows the user no message of
											// its own.
											super.onFailure(t, errorNo, strMsg);
										}

									});
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}

			}
			break;
		}

	}
	/**
	 * 搜索
	 */
	private void http(String mid,final Intent intent) {
		// Sends a friend search with the given mid. On result 1 it turns data.list into
		// NewFriendsModel objects with Gson, copies a nickname into the caller's intent, and then
		// starts that intent.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();

		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", mid);
		paramsUtil.put("searchid", "13000000000");
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.friends-app.example/account/Friends/searchFriend",
				params, new AjaxCallBack<String>(context) {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							// Here result is read with getInt, which also accepts a numeric
							// string, so both 1 and "1" pass.
							if (1 == jsonObject.getInt("result")) {
								String listStr = "";
								List<NewFriendsModel> list = new ArrayList<NewFriendsModel>();
								JSONObject object = jsonObject.getJSONObject("data");
								listStr = object.optString("list");
								// The anonymous TypeToken subclass keeps the generic
								// List<NewFriendsModel> type, which a plain class literal would
								// lose to erasure, so Gson can build model objects for the
								// elements.
								Type listType = new TypeToken<List<NewFriendsModel>>() {
								}.getType();
								Gson gson = new Gson();
								list = gson.fromJson(listStr, listType);
								// Each pass overwrites the same "nickname" extra, so only the last
								// item's name reaches the intent; with two results named A and B,
								// the extra ends as B.
								for (int i = 0; i < list.size(); i++) {
									String nickname = list.get(i)
											.getNickname();
									intent.putExtra("nickname", nickname);
								}
								// The intent is started after the loop, even when the list holds
								// no entries and no nickname was set.
								startActivity(intent);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}
}
