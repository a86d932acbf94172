/*
 * Shows a group member's profile and lets the user start a private chat with them, add them as a
 * friend, or kick them out of the group. initData fills the views from intent extras and looks up
 * province and city names in JSON arrays stored in preferences. It also asks the server for the
 * member's verify flag, which onClick later reads. Shared fields carry data between the parts of
 * the screen: fmid and GMID identify the member, verify selects the add-friend path, and
 * kickResult holds the text shown after a kick. popupWindows holds the kick confirmation popup.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.cydanex.AddFriendApplyAcitivity;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.chat.StrangerChatActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员详情界面
 */
public class MemberManageDetailsActivity extends BaseActivity implements
		View.OnClickListener, ObservableScrollViewCallbacks {

	/**
	 * The activity itself, used as the context for toasts, the image loader and the HTTP
	 * callbacks.
	 */
	private Context context = MemberManageDetailsActivity.this;
	/** 踢出群 */
	private Button delete;
	/** 添加好友 */
	private Button addFriends;
	/** 私聊 */
	private Button sendMessage;
	/**
	 * The kick confirmation popup. Every dismiss sets it back to null, so showPop usually builds a
	 * fresh window.
	 */
	private PopupWindow popupWindows;
	/** 加为好友--好友的ID */
	private String fmid;
	/** 成员的ID */
	private static String GMID = "";
	/** 是否通过验证 */
	private static String verify;
	/** 踢出成功后提示的文字 */
	private String kickResult;
	/**
	 * Result code passed to setResult after a successful kick, so the calling screen can tell that
	 * the member was removed.
	 */
	private final static int DELETE_MEMBER = 1;
	private TextView tvMid;
	private ImageView imgUserAvatar;
	private FinalBitmap finalBitmap;
	private TextView tvNickName;
	private TextView tvCity;
	private TextView tvSign;
	private LinearLayout rlDetails;
	// 视差滚动效果
	private ObservableScrollView mScrollView;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manage_details);
		finalBitmap = FinalBitmap.create(context);
		initTitleBar("详细资料", 0);
		titleBar.setActionTextColor(getResources().getColor(
				R.color.text_btn_text_white));
		// Views must be looked up before setLisner and initData run, because both use these fields
		// directly.
		initView();
		setLisner();
		// A JSONException from initData is only printed, which leaves the screen partly filled.
		try {
			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据传入的资料填充界面，并查出省市名称
	 * 
	 * @throws JSONException
	 */
	private void initData() throws JSONException {
		Intent intent = getIntent();
		// This member id is used for the avatar label, the details request, the chat, the friend
		// request and, through GMID, the kick request.
		fmid = intent.getStringExtra("fmid");
		// Without a network connection the details request is skipped, so verify is not updated by
		// this screen.
		if (Utils.isNetworkAvailable(context)) {

			getFriendDetails();

		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
		// The avatar URL is the server prefix followed by the photo extra.
		finalBitmap.display(imgUserAvatar, "http://server.example/"
				+ intent.getStringExtra("photo"));
		tvMid.setText(fmid);
		tvNickName.setText(intent.getStringExtra("nickname"));
		String city = intent.getStringExtra("city");
		String province = intent.getStringExtra("province");
		JSONArray jaCity;
		String cityName = null;
		String provinceName = null;

		System.out.println("查出来的市==============>"
				+ PreferencesUtil.getString(context, "city", city, "city"));
		// The stored value is read as a JSON array of objects with code and name. The loop keeps
		// the name of the last object whose code equals the city extra. Any exception, including a
		// missing city extra, is swallowed and leaves cityName null.
		try {
			jaCity = new JSONArray(PreferencesUtil.getString(context, "city", city,
					"city"));
			for (int i = 0; i < jaCity.length(); i++) {
				String code = jaCity.getJSONObject(i).getString("code");
				if (city.equals(code)) {
					String name = jaCity.getJSONObject(i).getString("name");
					cityName = name;
				}
			}
		} catch (Exception e) {

		}

		try {
			// Uses the same lookup as for the city, but with the province preference and the
			// province extra.
			JSONArray jaProvince = new JSONArray(PreferencesUtil.getString(
					context, "province", province, "province"));
			System.out.println("查出来的省==============>" + jaProvince);
			for (int i = 0; i < jaProvince.length(); i++) {
				String code = jaProvince.getJSONObject(i).getString("code");
				if (province.equals(code)) {
					String name = jaProvince.getJSONObject(i).getString("name");
					provinceName = name;
				}
			}
		} catch (Exception e) {

		}

		// String concatenation turns a name that was not found into the text null, for example
		// "null Hangzhou".
		tvCity.setText(provinceName + " " + cityName);
		tvSign.setText(intent.getStringExtra("sign"));
		finalBitmap.display(imgUserAvatar, "http://server.example/"
				+ intent.getStringExtra("photo"));
		// Copied into the static field that deleteMemberToGroup sends as gmid.
		GMID = fmid;
		// The source values are stored in preferences so that onClick and addFriend can read them
		// back later, outside this method.
		PreferencesUtil.putString(context, "addFriend_Apply_Source_Type",
				intent.getStringExtra("source_type"),
				"addFriend_Apply_Source_Type");
		PreferencesUtil.putString(context, "addFriend_Apply_Source",
				intent.getStringExtra("source"), "addFriend_Apply_Source");
	}

	/**
	 * 获取好友的详细资料接口（判断是否通过验证）
	 */
	private void getFriendDetails() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();

		// The p parameter is a JSON string with the user's mid and the member's fmid. The s
		// parameter carries the session id.
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params===============>" + params);
		// sid
		params.put("s", Contacts.session_id);
		finalHttp.post(
				"https://server.example/account/Friends/getFriendInfo",
				params, new AjaxCallBack<String>(context) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {

						super.onSuccess(t);
						System.out.println(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							int result = jsonObject.getInt("result");
							// verify is only assigned when result is 1. On any other result it
							// keeps its previous value.
							if (1 == result) {
								verify = jsonObject.getJSONObject("data")
										.getString("verify");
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

	private void setLisner() {
		// Scroll callbacks drive the title bar fade in onScrollChanged.
		mScrollView.setScrollViewCallbacks(this);
		delete.setOnClickListener(this);
		addFriends.setOnClickListener(this);
		sendMessage.setOnClickListener(this);
	}

	private void initView() {
		rlDetails = (LinearLayout) findViewById(R.id.rlDetails);
		rlDetails.setBackgroundResource(R.drawable.signin_bg);
		delete = (Button) findViewById(R.id.delete);
		addFriends = (Button) findViewById(R.id.addFriends);
		sendMessage = (Button) findViewById(R.id.sendMessage);
		mScrollView = (ObservableScrollView) findViewById(R.id.sv);
		tvMid = (TextView) findViewById(R.id.tvMid);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		finalBitmap = FinalBitmap.create(context);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvSign = (TextView) findViewById(R.id.tvSign);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
	}

	/**
	 * 私聊、添加好友、踢出群的点击处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendMessage:
			// Opens a chat with the member as userId, with chatType fixed at 3.
			Intent intent = new Intent(context, StrangerChatActivity.class);
			intent.putExtra("userId", fmid);
			intent.putExtra("chatType", 3);
			startActivity(intent);

			break;
		case R.id.addFriends:
			// A verify value of "1" opens the friend application screen. Any other value,
			// including null when the details request has not answered yet, sends the friend
			// request directly.
			if ("1".equals(verify)) {
				Intent intent1 = new Intent(this,
						AddFriendApplyAcitivity.class);
				intent1.putExtra("flag", "memberManageDetails");
				intent1.putExtra("fmid", fmid);
				// Each source extra is added only when its preferences XML file already exists at
				// this path.
				if (FileUtil
						.isFileExist("data/data/com.cydanex/shared_prefs/addFriend_Apply_Source_Type.xml")) {
					intent1.putExtra(
							"source_type",
							PreferencesUtil
									.getString(getApplicationContext(),
											"addFriend_Apply_Source_Type",
											"addFriend_Apply_Source_Type"));
				}
				if (FileUtil
						.isFileExist("data/data/com.cydanex/shared_prefs/addFriend_Apply_Source.xml")) {
					intent1.putExtra(
							"source",
							PreferencesUtil.getString(
									getApplicationContext(),
									"addFriend_Apply_Source",
									"addFriend_Apply_Source"));
				}
				startActivity(intent1);
			} else {
				if (Utils.isNetworkAvailable(context)) {
					addFriend();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}

			break;
		case R.id.delete:
			// The popup gets an empty body, the question as its title, and the success text that
			// later becomes kickResult.
			showPop(this, "", "确定要踢出此成员吗?", "踢出成功!");
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param context
	 * @param content
	 *            弹窗内容
	 * @param title
	 *            弹窗标题
	 * @param showResult
	 *            踢出成功后提示的文字
	 */
	public void showPop(final Context context, String content, String title,
			String showResult) {
		// The layout is inflated anew on every call. OK, Cancel and the full-screen allPop area
		// each dismiss the popup and clear popupWindows.
		final View view = View.inflate(context, R.layout.popwindow_exit, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		tvContent.setText(content);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		view.findViewById(R.id.btnOk).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The kick request is started from a new thread. kickResult is stored for
						// the request's success callback to show.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (Utils.isNetworkAvailable(context)) {
									deleteMemberToGroup();
								} else {
									ToastUtil.showToastbyString(context,
											"请检查网络");
								}
							}
						}).start();
						kickResult = showResult;
						popupWindows.dismiss();
						popupWindows = null;
					}
				});
		view.findViewById(R.id.btnCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popupWindows.dismiss();
						popupWindows = null;
					}
				});
		view.findViewById(R.id.allPop).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popupWindows.dismiss();
						popupWindows = null;
					}
				});

		// 创建窗口
		if (popupWindows == null || !popupWindows.isShowing()) {
			// This branch reuses a popup that exists but is not showing. Since every dismiss
			// clears the field, the usual path builds a new full-screen, focusable window.
			if (popupWindows != null && !popupWindows.isShowing()) {
				popupWindows.setContentView(view);
				popupWindows.showAtLocation(view, Gravity.CENTER, 0, 0);
			} else {
				popupWindows = new PopupWindow(view,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);
				// 获取焦点
				popupWindows.setFocusable(true);
				// 设置可触碰
				popupWindows.setOutsideTouchable(true);
				// 设置背景
				popupWindows.setBackgroundDrawable(new BitmapDrawable());
				// Shown centred over the whole screen; update applies the focus and touch settings
				// just made.
				popupWindows.showAtLocation(view, Gravity.CENTER, 0, 0);
				popupWindows.update();
			}
		}
	}

	/**
	 * 添加好友的接口
	 */
	private void addFriend() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		Intent intent = getIntent();
		// The friend request sends mid, fmid, and the source_type and source values that initData
		// saved in preferences.
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		paramsUtil.put("source_type", PreferencesUtil.getString(
				getApplicationContext(), "addFriend_Apply_Source_Type",
				"addFriend_Apply_Source_Type"));
		paramsUtil.put("source", PreferencesUtil.getString(
				getApplicationContext(), "addFriend_Apply_Source",
				"addFriend_Apply_Source"));
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("source==========>" + intent.getStringExtra("source"));
		System.out.println("params=========>" + params);
		// sid
		params.put("s", Contacts.session_id);
		finalHttp.post("https://server.example/account/Friends/addFriend",
				params, new AjaxCallBack<String>(getApplicationContext()) {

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
					// A result of "1" shows a toast and closes the screen. Any other result shows
					// the server's msg for a long duration.
					if (jo.getString("result").equals("1")) {
						ToastUtil.showToastbyString(getApplicationContext(),
								"你们已经是好友了");
						finish();
					} else {
						Toast.makeText(MemberManageDetailsActivity.this.context,
								jo.getString("msg"), Toast.LENGTH_LONG).show();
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

	/**
	 * 踢出群成员的接口
	 */
	private void deleteMemberToGroup() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();

		paramsUtil.put("mid", Contacts.mid);
		// The group id comes from the group_mid preference and the member id from GMID.
		paramsUtil.put("gid",
				PreferencesUtil.getString(context, "group_mid", "group_mid"));
		paramsUtil.put("gmid", GMID);
		params.put("p", paramsUtil.getJsonStr());
		// sid
		params.put("s", Contacts.session_id);
		finalHttp.post("https://server.example/group/kickoutgroup", params,
				new AjaxCallBack<String>(context) {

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
					// On success the server's msg and then kickResult are shown, DELETE_MEMBER is
					// set as the result, and the activity finishes. Otherwise only msg is shown.
					if (jo.getString("result").equals("1")) {
						ToastUtil.showToastbyString(getApplicationContext(),
								jo.getString("msg"));
						Debuger.showToastShort(MemberManageDetailsActivity.this,
								kickResult);
						MemberManageDetailsActivity.this.setResult(DELETE_MEMBER);
						finish();
					} else {
						ToastUtil.showToastbyString(getApplicationContext(),
								jo.getString("msg"));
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
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		int baseColor = getResources().getColor(R.color.activity_purple);

		// The title bar reaches full opacity after 180 pixels of scrolling. For example, scrollY
		// 90 gives alpha 0.5, and scrollY 300 is capped at 1.
		float alpha = Math.min(1, (float) scrollY / 180);
		titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha,
				baseColor));
	}

	/**
	 * Touch down, up and cancel events need no handling here.
	 */
	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}
}
