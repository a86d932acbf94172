/*
 * Shows a person's profile page and, for a friend, lets the user star, message or delete them.
 * onCreate picks one of two modes from the "flag" extra: "MemberManage" loads the profile for
 * Contacts.mid through loadUserInfo and hides the friend-only controls, while any other flag loads
 * the friend named by the "fmid" extra through initData, which fills the views in setViewData and
 * refreshes the local FriendsContacts row. Star and delete actions post to the account API with
 * the same p/s parameter pair, then copy the server result into the local database held in the db
 * field. Deletion also clears that friend's conversation rows, broadcasts the change and sends a
 * command message before finishing. Scrolling the page fades the title bar in.
 */
package com.cydanex.my;

import com.cydanex.utils.DbUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GalleryAdapter;
import com.cydanex.api.AppConfig;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.ChatActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.ConversationList;
import com.cydanex.entity.FriendInfo;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.group.GroupAvatarDetailsActivity;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 好友详细资料
 */
public class FriendDetailInfoActivity extends BaseActivity implements IActivity, ObservableScrollViewCallbacks,
		View.OnClickListener {

	private static final String TAG = FriendDetailInfoActivity.class.getSimpleName();

	/**
	 * Filled by Gson in initData's success callback; stays null in member-manage mode and until
	 * the response arrives, which onClick checks before opening the avatar.
	 */
	private FriendInfo friendInfo;// 用于接收显示好友的相关信息
	private TextView tvActiveValue;
	private LinearLayout llActiveValue, llHonor, llSource, llRemark;
	private ImageView imgArrowRight;
	private ImageView imgUserAvatar;// 头像
	private LinearLayout llSign;// 个人签名
	private ImageView ivStarFriend;
	private TextView tvSign;// 显示签名
	private TextView tvNickName;// 显示昵称
	private TextView tvRemark;// 显示备注
	private TextView tvArea;// 显示地区
	private TextView tvHonor;// 荣誉
	private TextView tvFmid;// mid
	private TextView tvFrom;// 来源
	private Button btnSendMsg;// 发送消息
	private Button btnDeleteFriend;// 删除好友
	private RecyclerView mRecyclerView;
	private GalleryAdapter mAdapter;
	private ObservableScrollView mScrollView;
	private List<Integer> mDatas = new ArrayList<Integer>(Arrays.asList(R.drawable.a, R.drawable.b, R.drawable.c,
			R.drawable.d, R.drawable.e, R.drawable.f, R.drawable.g, R.drawable.h, R.drawable.l));
	/**
	 * The activity itself, kept as a field so the anonymous callbacks and listeners below can pass
	 * it where a Context is needed.
	 */
	private Context ctx = this;

	private static final int DELETE_FRIENDS = 0X01;
	private static final int START_SETTING = 0X01;

	/**
	 * Created in onCreate after initData is called; setViewData, which runs later from initData's
	 * response, displays the avatar through it.
	 */
	private FinalBitmap bitmap;
	/**
	 * The friend's id from the "fmid" extra, used as the row key for every FriendsContacts query
	 * and as the chat SDK user id; it is not set in member-manage mode.
	 */
	private String fmid;// 用于判断属于哪个用户
	/**
	 * Held so the popup's buttons can dismiss it and so showPop can reuse a window that is still
	 * set but no longer showing.
	 */
	private PopupWindow popupWindow;
	/**
	 * Set from the loaded nickname in setViewData; deleteFriend matches local rows on both fmid
	 * and this value.
	 */
	private String NICKNAME = "";
	/**
	 * Used both as the broadcast action and as its "data" extra when a deleted friend's
	 * conversation is removed.
	 */
	private String personalChatFlag = "personalchat";// 广播标记
	/**
	 * Same pattern as personalChatFlag, for the broadcast sent after the unread count is reset.
	 */
	private String unreadCountFlag = "unreadcount";
	/**
	 * Opened once per activity instance from the application's DaoConfig and shared by every local
	 * read and write below.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is paired with onPause so each visit is timed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail_info_layout);
		// Views must be bound before setLisener attaches listeners to them and before either
		// loading path writes into them.
		initView();
		// The intent must carry a "flag" extra: equals is called on it directly here, in
		// initTitleBar and in the title-bar action.
		setLisener();
		// 判断界面的来源
		// 群成员管理界面
		if (getIntent().getStringExtra("flag").equals("MemberManage")) {
			// Member-manage mode shows the profile of Contacts.mid, not of a friend, and hides
			// delete, message, remark, source, honor and star controls because they apply only to
			// friends.
			if (Utils.isNetworkAvailable(context)) {
				loadUserInfo();
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}

			btnDeleteFriend.setVisibility(View.GONE);
			btnSendMsg.setVisibility(View.GONE);
			llRemark.setVisibility(View.GONE);
			llSource.setVisibility(View.GONE);
			llHonor.setVisibility(View.GONE);
			ivStarFriend.setVisibility(View.GONE);
		} else {
			// 非群成员管理界面
			fmid = getIntent().getStringExtra("fmid");
			// Without a network the page stays empty apart from the toast; nothing is read from
			// the local database to fill it.
			if (Utils.isNetworkAvailable(context)) {
				initData();
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			// Stores the viewed friend's id in preferences under "fmid".
			PreferencesUtil.putString(ctx, "fmid", fmid, "fmid");

		}
		// Must stay in onCreate so it is assigned before setViewData runs.
		bitmap = FinalBitmap.create(ctx);
		initTitleBar();

	}

	/**
	 * Avatar path from loadUserInfo; onClick prefers it over friendInfo's photo when both exist.
	 */
	private String ownPhoto;

	/**
	 * Fetches the profile for Contacts.mid and fills avatar, id, nickname and area; server
	 * failures other than result "1" show the server's "msg" as a toast.
	 */
	private void loadUserInfo() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// The request body is the JSON from HttpParamsUtil under "p", with the session id sent
		// separately under "s".
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("gid======>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.app.example/account/User/getUserInfo", params, new AjaxCallBack<String>(ctx) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println(t);
				JSONObject jo;
				try {
					jo = new JSONObject(t);
					// result is read as a string here, so only the exact text "1" counts as
					// success.
					if (jo.getString("result").equals("1")) {
						JSONObject object = jo.getJSONObject("data");
						String photo = object.getString("photo");
						// Saving the path lets the avatar click open it full size.
						ownPhoto = photo;
						FinalBitmap mbitmap = FinalBitmap.create(ctx);
						mbitmap.display(imgUserAvatar, "http://api.app.example/" + photo);
						String mid = object.getString("mid");
						System.out.println("mid======" + mid);
						tvFmid.setText(mid);
						String nickName = object.getString("nickname");
						System.out.println("nickName======" + nickName);
						tvNickName.setText(nickName);

						// Province, city and county arrive as codes and are turned into names
						// through code/name lists read from preferences.
						String city = object.getString("city");
						String provinceContent = null, cityContent = null, areaContent = null;
						JSONArray jaCity;
						// If this string does not parse as a JSON array, the JSONException jumps
						// to the outer catch and the area line is left unset; province and county
						// parse errors are instead swallowed below.
						jaCity = new JSONArray(PreferencesUtil.getString(context, "city", city, "city"));
						System.out.println("查出来的市==============>" + jaCity);
						// Scans the whole list and keeps the name of the last entry whose code
						// equals the city code; with no match the name stays null.
						for (int i = 0; i < jaCity.length(); i++) {// city
							String code = jaCity.getJSONObject(i).getString("code");
							if (city.equals(code)) {
								String name = jaCity.getJSONObject(i).getString("name");
								cityContent = name;
							}
						}

						String province = object.getString("province");
						JSONArray jaProvince;
						try {
							jaProvince = new JSONArray(PreferencesUtil.getString(context, "province", province,
									"province"));
							System.out.println("查出来的省==============>" + jaProvince);
							for (int i = 0; i < jaProvince.length(); i++) {
								String code = jaProvince.getJSONObject(i).getString("code");
								if (province.equals(code)) {
									String name = jaProvince.getJSONObject(i).getString("name");
									provinceContent = name;
								}
							}
						} catch (Exception e) {
						}

						String county = object.getString("county");
						JSONArray jaCounty;
						try {
							jaCounty = new JSONArray(PreferencesUtil.getString(context, "county", county, "county"));
							System.out.println("查出来的区==============>" + jaCounty);
							for (int i = 0; i < jaCounty.length(); i++) {
								String code = jaCounty.getJSONObject(i).getString("code");
								if (county.equals(code)) {
									String name = jaCounty.getJSONObject(i).getString("name");
									areaContent = name;
								}
							}
						} catch (Exception e) {
						}
						// Java string concatenation prints a null part as the text "null", so with
						// province "Hebei", no city match and county "Anci" the label reads "Hebei
						// null Anci".
						tvArea.setText(provinceContent + " " + cityContent + " " + areaContent);
					} else {
						Toast.makeText(ctx, jo.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Sets the title, restores the star icon from the local row, adds the settings action for
	 * friends and starts the bar fully transparent.
	 */
	private void initTitleBar() {
		initTitleBar("详细资料", AppConfig.INVALID_INT);
		try {
			// Star state comes from the local FriendsContacts table, not from the server; with
			// several matching rows the last one decides.
			List<FriendsContacts> list = db.selector(FriendsContacts.class).where("fmid", "=", fmid).findAll();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					int starFriend = list.get(i).getStarFriend();
					if (starFriend == 1) {
						ivStarFriend.setSelected(true);
					} else {
						ivStarFriend.setSelected(false);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 通过群成员管理界面过来要隐藏更多选项
		if (!getIntent().getStringExtra("flag").equals("MemberManage")) {
			// The settings screen is started for a result so onActivityResult can refresh the star
			// icon afterwards.
			titleBar.addAction(new TitleBar.ImageAction(R.drawable.more_selector) {
				@Override
				public void performAction(View view) {
					// 非群成员管理界面
					if (!getIntent().getStringExtra("flag").equals("MemberManage")) {
						Intent intent = new Intent(ctx, PersonSettingsActivity.class);
						intent.putExtra("fmid", fmid);
						startActivityForResult(intent, START_SETTING);
					}

				}
			});
		}
		// Alpha 0 makes the bar invisible at the top of the page; onScrollChanged raises it as the
		// user scrolls.
		titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.activity_purple)));

	}

	/**
	 * 加星/取消标星好友
	 * 
	 * @param type
	 * @param value
	 */
	private void starFriend(final String type, final String value) {
		// Sends the star change for fmid; onClick calls it with type "1" and value "1" to star or
		// "0" to unstar, after already switching the icon.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		Debuger.log_w(TAG, "fmid:" + fmid);
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		paramsUtil.put("type", type);
		paramsUtil.put("value", value);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params===============>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.app.example/account/friends/setFriend", params, new AjaxCallBack<String>(ctx) {

			@Override
			public void onStart() {
				super.onStart();
				Log.w(TAG, "onStart");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.w(TAG, "onSuccess" + t);
				System.out.println(t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					// result的值为1时，请求成功
					if (1 == jsonObject.getInt("result")) {
						// Any successful call other than type "1" with value "1" is treated as an
						// unstar and writes 0.
						if (type.equals("1") && value.equals("1")) {
							ToastUtil.showToastbyString(ctx, "标星好友成功");
							// 将标星好友的信息保存到数据库
							FriendsContacts friendsContacts = new FriendsContacts();
							// Only the starFriend column is written back: the last argument of
							// DbUtil.update names the column, so the other fields of this blank
							// object are not applied.
							friendsContacts.setStarFriend(1);
							try {
								DbUtil.update(db, friendsContacts, WhereBuilder.b("fmid", "=", fmid), "starFriend");
							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.showToastbyString(ctx, "取消标星好友成功");
							// 将取消标星好友信息保存到数据库
							FriendsContacts friendsContacts = new FriendsContacts();
							friendsContacts.setStarFriend(0);
							try {
								DbUtil.update(db, friendsContacts, WhereBuilder.b("fmid", "=", fmid), "starFriend");
							} catch (DbException e) {
								e.printStackTrace();
							}

						}

					} else {
						Log.w(TAG, "no equal 1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.w(TAG, "onFailure" + strMsg + errorNo);
			}

		});
	}

	@Override
	public void initView() {
		// Looks up every view used later; the ids must exist in activity_friend_detail_info_layout
		// or the casts yield null views.
		llActiveValue = (LinearLayout) findViewById(R.id.llActiveValue);
		llHonor = (LinearLayout) findViewById(R.id.llHonor);
		llSource = (LinearLayout) findViewById(R.id.llSource);
		llRemark = (LinearLayout) findViewById(R.id.llRemark);
		tvActiveValue = (TextView) findViewById(R.id.tvActiveValue);

		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		ivStarFriend = (ImageView) findViewById(R.id.ivStarFriend);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvHonor = (TextView) findViewById(R.id.tvHonor);
		tvFmid = (TextView) findViewById(R.id.tvMid);
		tvFrom = (TextView) findViewById(R.id.tvFrom);
		btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
		btnDeleteFriend = (Button) findViewById(R.id.btnDeleteFriend);
		mScrollView = (ObservableScrollView) findViewById(R.id.scrollView);
	}

	@Override
	public void setLisener() {
		// Registers this activity for scroll events so onScrollChanged can fade the title bar.
		mScrollView.setScrollViewCallbacks(this);
		imgUserAvatar.setOnClickListener(this);
		btnDeleteFriend.setOnClickListener(this);
		btnSendMsg.setOnClickListener(this);
		ivStarFriend.setOnClickListener(this);
	}

	/**
	 * Loads the friend's profile for fmid, shows it through setViewData, then rewrites the local
	 * FriendsContacts row for that friend.
	 */
	private void initData() {
		// A horizontal layout manager is built here but not attached to any view in this method.
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		Debuger.log_w(TAG, "fmid:" + fmid);
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		// Same p/s parameter layout as the other requests: JSON of mid and fmid under "p", session
		// under "s".
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params===============>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.app.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(ctx) {

			@Override
			public void onStart() {
				super.onStart();
				Log.w(TAG, "onStart");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.w(TAG, "onSuccess" + t);
				System.out.println(t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					// result的值为1时，获取好友信息成功
					if (1 == jsonObject.getInt("result")) {
						// optString returns an empty string when "data" is missing, in which case
						// Gson yields null and setViewData fails on friendInfo.
						String friend = jsonObject.optString("data");
						System.out.println("data=========>" + friend);
						Type friendType = new TypeToken<FriendInfo>() {
						}.getType();
						Gson gson = new Gson();
						friendInfo = gson.fromJson(friend, friendType);
						// A JSONException from setViewData's city parsing lands in the outer catch
						// and skips the database refresh below.
						setViewData();
						try {
							// Every local friend row is scanned; each row whose fmid equals the
							// loaded profile's mid triggers a full rewrite of that friend's row.
							List<FriendsContacts> list = db.selector(FriendsContacts.class).findAll();
							for (int i = 0; i < list.size(); i++) {					
								System.out.println("friend====>"+friendInfo.getMid());
								if (friendInfo.getMid().equals(list.get(i).getFmid())) {
									updateFriendInfoToFriendsContacts(friendInfo);
								}						
							}
						} catch (DbException e) {
							e.printStackTrace();
						}				

					} else {
						Log.w(TAG, "no equal 1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.w(TAG, "onFailure" + strMsg + errorNo);
			}

		});
	}

	/**
	 * 更新数据库FriendsContacts表中的相关信息
	 * 
	 * @param friendInfo
	 */
	private void updateFriendInfoToFriendsContacts(FriendInfo friendInfo) {

		// Replaces the friend's local row: delete by fmid, then save a freshly built row from the
		// server profile.
		FriendsContacts friendsContacts = new FriendsContacts();
		try {
			// A failed delete is only logged; the save still runs, so a second row for the same
			// fmid can result.
			db.delete(FriendsContacts.class,
					WhereBuilder.b("fmid", "=", friendInfo.getFmid()));
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		friendsContacts.setFmid(friendInfo.getFmid());
		// The rewritten row always has blacklist set to "0", whatever the previous row held.
		friendsContacts.setBlackList("0");
		friendsContacts.setCity(friendInfo.getCity());
		friendsContacts.setCounty(friendInfo.getCounty());
		friendsContacts.setNodisturb(friendInfo.getDisturb());
		friendsContacts.setGrade(friendInfo.getGrade());
		friendsContacts.setNickname(friendInfo.getNickname());
		friendsContacts.setPhoto(friendInfo.getPhoto());
		friendsContacts.setProvince(friendInfo.getProvince());
		friendsContacts.setRmark(friendInfo.getRmark());
		friendsContacts.setSign(friendInfo.getSign());
		friendsContacts.setStarFriend(friendInfo.getStar());
		friendsContacts.setTop(friendInfo.getTop());
		try {
			
			// Star, top and do-not-disturb flags come from the server profile, so local settings
			// are overwritten by server values.
			db.save(friendsContacts);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 给界面相关控件赋值
	 * 
	 * @throws JSONException
	 */
	private void setViewData() throws JSONException {
		// The avatar is loaded only when a photo path is present; otherwise the layout's default
		// image stays.
		if (!TextUtils.isEmpty(friendInfo.getPhoto())) {
			bitmap.display(imgUserAvatar, "http://api.app.example/" + friendInfo.getPhoto());
		}

		tvSign.setText(friendInfo.getSign());
		tvNickName.setText(friendInfo.getNickname());
		// Kept for deleteFriend, which needs the nickname to match the local row.
		NICKNAME = friendInfo.getNickname();
		tvRemark.setText(friendInfo.getRmark());

		String city = friendInfo.getCity();

		String provinceContent = null, cityContent = null, areaContent = null;
		JSONArray jaCity;
		System.out.println("查出来的市==============>" + PreferencesUtil.getString(context, "city", city, "city"));
		// Not wrapped in its own try like province and county, so an unparsable city list aborts
		// the rest of this method and the fields below stay unset.
		jaCity = new JSONArray(PreferencesUtil.getString(context, "city", city, "city"));

		// Same lookup as in loadUserInfo: last matching code wins, and no match leaves cityContent
		// null.
		for (int i = 0; i < jaCity.length(); i++) {// city
			String code = jaCity.getJSONObject(i).getString("code");
			if (city.equals(code)) {
				String name = jaCity.getJSONObject(i).getString("name");
				cityContent = name;
			}
		}

		String province = friendInfo.getProvince();
		JSONArray jaProvince;
		// Province and county lookups swallow any exception, leaving that part of the area as
		// null.
		try {
			jaProvince = new JSONArray(PreferencesUtil.getString(context, "province", province, "province"));
			System.out.println("查出来的省==============>" + jaProvince);
			for (int i = 0; i < jaProvince.length(); i++) {
				String code = jaProvince.getJSONObject(i).getString("code");
				if (province.equals(code)) {
					String name = jaProvince.getJSONObject(i).getString("name");
					provinceContent = name;
				}
			}
		} catch (Exception e) {
		}
		String county = friendInfo.getCounty();
		JSONArray jaCounty;
		try {
			jaCounty = new JSONArray(PreferencesUtil.getString(context, "county", county, "county"));
			System.out.println("查出来的区==============>" + jaCounty);
			for (int i = 0; i < jaCounty.length(); i++) {
				String code = jaCounty.getJSONObject(i).getString("code");
				if (county.equals(code)) {
					String name = jaCounty.getJSONObject(i).getString("name");
					areaContent = name;
				}
			}
		} catch (Exception e) {
		}
		tvArea.setText(provinceContent + " " + cityContent + " " + areaContent);

		// The honor label shows the friend's grade value.
		tvHonor.setText(friendInfo.getGrade());
		tvFmid.setText(friendInfo.getFmid());
		tvFrom.setText(friendInfo.getSource());
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = getResources().getColor(R.color.activity_purple);
		// Fade distance is 180 pixels of scroll: scrollY 90 gives alpha 0.5, and 360 is capped at
		// 1 by Math.min.
		float alpha = Math.min(1, (float) scrollY / 180);
		titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	@Override
	public void onClick(View v) {
		// Star, avatar, message and delete taps all arrive here because setLisener registered this
		// activity for them.
		switch (v.getId()) {
		// 发送消息
		case R.id.btnSendMsg:
			sendMessage();
			break;
		// 删除好友
		case R.id.btnDeleteFriend:
			showPop(this, "确认删除好友");
			break;
		case R.id.ivStarFriend:
			// The icon's selected state stands for "starred" and is flipped before the request so
			// the tap shows at once; the callback only updates the database.
			if (!ivStarFriend.isSelected()) {
				// 执行加星请求
				if (Utils.isNetworkAvailable(context)) {
					ivStarFriend.setSelected(true);
					starFriend("1", "1");
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			} else {
				if (Utils.isNetworkAvailable(context)) {
					ivStarFriend.setSelected(false);
					starFriend("1", "0");
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}

			}

			break;
		case R.id.imgUserAvatar:
			// Nothing to show until one of the two loads has run.
			if (ownPhoto == null && friendInfo == null) {
				break;
			}
			Intent intent = new Intent(ctx, GroupAvatarDetailsActivity.class);
			// In member-manage mode ownPhoto is set and used; in friend mode only friendInfo's
			// photo is available.
			if (ownPhoto == null) {
				intent.putExtra("groupphoto", friendInfo.getPhoto());
			} else {
				intent.putExtra("groupphoto", ownPhoto);
			}

			startActivity(intent);
			break;
		}

	}

	/***
	 * 发送消息
	 */
	private void sendMessage() {
		// Opens a one-to-one chat (chatType 1) with fmid, using the nickname stored in the local
		// row.
		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("userId", fmid);
		List<FriendsContacts> list;
		try {
			list = db.selector(FriendsContacts.class).where("fmid", "=", fmid).findAll();
			// The chat screen is started once per matching local row; when no row exists for fmid,
			// no chat is opened.
			for (int i = 0; i < list.size(); i++) {
				String nickname = list.get(i).getNickname();
				intent.putExtra("nickname", nickname);
				intent.putExtra("chatType", 1);
				startActivity(intent);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除好友
	 */
	private void deleteFriend() {
		// Deletes the friendship on the server and, on success, removes local traces of the friend
		// and closes this page.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params========>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.app.example/account/Friends/deleteFriend", params, new AjaxCallBack<String>(ctx) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				JSONObject jo;
				try {
					jo = new JSONObject(t);
					// Success is the string "1" here, while starFriend and initData compare the
					// integer.
					if (jo.getString("result").equals("1")) {

						try {
							// Requires NICKNAME from setViewData: the row is removed only when
							// both fmid and the loaded nickname match.
							db.delete(FriendsContacts.class,
									WhereBuilder.b("fmid", "=", fmid).and("nickname", "=", NICKNAME));
							// -----将会话列表也同时更新------
							List<ConversationList> listConversationList = db.selector(ConversationList.class).findAll();
							// The scan for conversations with this friend runs only when the
							// conversation table has any rows at all.
							if (listConversationList == null || listConversationList.size() == 0) {
								System.out.println("list==================0");
							} else {
								System.out.println("list==============1");
								List<ConversationList> list = db.selector(ConversationList.class)
										.where("from", "=", fmid).findAll();
								if (list.size() == 0 || list==null) {		
									System.out.println("list.size==000000");
								} else {
									System.out.println("list.size==111111111");
									// Conversation rows whose "from" is the friend are removed,
									// and the two broadcasts tell other screens to reload the list
									// and unread badge.
									db.delete(ConversationList.class, WhereBuilder.b("from", "=", fmid));
									Intent intent = new Intent();
									intent.putExtra("data", personalChatFlag);
									intent.setAction(personalChatFlag);
									context.sendBroadcast(intent);
									
									Intent intent11 = new Intent();
									intent11.putExtra("data", unreadCountFlag);
									// The unread count in the chat SDK is also cleared so the
									// badge matches the removed conversation.
									EMConversation conversation = EMChatManager.getInstance().getConversation(fmid);						
									conversation.resetUnreadMsgCount();
									intent11.setAction(unreadCountFlag);
									context.sendBroadcast(intent11);
								}
							}
							// Notifies the deleted friend's client before this page closes.
							sendCmdMessage(fmid);
							// Result 1 tells the opener that the friend list changed.
							setResult(1);
							FriendDetailInfoActivity.this.finish();
						} catch (DbException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(ctx, jo.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void sendCmdMessage(final String fmid) {
		// A CMD message carries no visible text; the receiving side reacts to the action string.
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		// The receiver must listen for exactly this action name to learn it was removed as a
		// friend.
		String action = "Friends_deleteFriend";// action可以自定义，在广播接收时可以收到
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		String toUsername = fmid;// 发送给某个人
		cmdMsg.setReceipt(toUsername);
		cmdMsg.addBody(cmdBody);
		// Send results are ignored: success, progress and error callbacks are empty.
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {	
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

			}
		});
	}

	/**
	 * 显示pop
	 */
	public void showPop(Context context, String content) {
		// Builds a full-screen confirmation popup for deleting the friend, from popwindow_exit
		// with the given text as body.
		View view = View.inflate(context, R.layout.popwindow_exit, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvContent.setText(content);
		tvTitle.setText("删除好友");
		// The confirm button starts deleteFriend only when a network is available; the popup is
		// closed either way.
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断当前的网络是否连接
				Debuger.showToastShort(FriendDetailInfoActivity.this, "删除成功");
				if (Utils.isNetworkAvailable(ctx)) {
					deleteFriend();
				} else {
					ToastUtil.showToastbyString(ctx, "请检查网络");
				}

				// Nulling the field after dismiss makes the next showPop build a new window.
				popupWindow.dismiss();
				popupWindow = null;

			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		// 点击全部关闭
		view.findViewById(R.id.allPop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		// A popup that is already showing is left alone, so repeated taps do not stack windows.
		if ((null == popupWindow || !popupWindow.isShowing())) {
			// Reached when the window was closed without clearing the field, such as by an outside
			// touch; it is reused with the new content view.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setContentView(view);
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			} else {
				popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set along with outside-touchable so touches outside the
				// content can dismiss the window.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				popupWindow.update();
			}
		}
	}

	/**
	 * 返回接收到的数据值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// START_SETTING matches the request code used for the settings screen in initTitleBar.
		case START_SETTING:
			// 更新标星图标
			try {
				// Settings may have changed the star flag in the local table, so the icon is
				// re-read from it; the last matching row wins.
				List<FriendsContacts> list = db.selector(FriendsContacts.class).where("fmid", "=", fmid).findAll();
				for (int i = 0; i < list.size(); i++) {
					int starFriend = list.get(i).getStarFriend();
					if (starFriend == 1) {
						ivStarFriend.setSelected(true);
					} else {
						ivStarFriend.setSelected(false);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Result 1 is also reported when the page is destroyed.
		setResult(1);

	}

}
