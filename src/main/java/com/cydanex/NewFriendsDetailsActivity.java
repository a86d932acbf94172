/*
 * Shows a stranger's profile, taken from the launching Intent's extras, and offers three actions:
 * add them as a friend, start a stranger chat, or view their avatar full size. onCreate binds the
 * views, wires the clicks, then calls loaddata. loaddata fills the fields, turns province, city
 * and county codes into names using JSON arrays kept in preferences, and stores the add-friend
 * source and source type in preferences. When no verification is needed, addFriends posts the
 * request directly. On success it moves this user's stranger conversations into the regular
 * conversation table, broadcasts refresh actions, sends a CMD message to the new friend, then
 * fetches and saves the friend's details before finishing.
 */
package com.cydanex;

import com.cydanex.utils.DbUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.StrangerChatActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.ConversationList;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.entity.StrangerConversationList;
import com.cydanex.entity.User;
import com.cydanex.group.GroupAvatarDetailsActivity;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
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
 * 生人详细资料界面;
 */
public class NewFriendsDetailsActivity extends BaseActivity implements
		IActivity, View.OnClickListener {
	private TextView tv_mid, tv_nickname, tv_area;
	private ImageView imgUserAvatar;
	private Button btAddFriend, btnRegist;
	/**
	 * Set from the "verify" extra in loaddata; onClick needs it before the add button is handled.
	 * "1" sends the user to the apply screen, any other value adds the friend directly.
	 */
	private String verify;
	private FinalBitmap bitmaps;
	private Context context = this;
	/**
	 * Opened when the activity is constructed, from the application's DAO config; the
	 * stranger-conversation, conversation, user and friend-contact work below all goes through
	 * this one DbManager.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	/**
	 * Broadcast action names; each value is also put in the "data" extra of its own broadcast.
	 */
	private String strangerChatFlag = "strangerchat";
	private String personalChatFlag = "personalchat";
	private String friendToUpData = "friendToUpDatas";
	private LinearLayout rlBg;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_details);
		initTitleBar("陌生人", -1);
		initView();
		setLisener();
		// Only a parse error on the city array reaches this catch; province and county parse
		// errors are swallowed inside loaddata.
		try {
			loaddata();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loaddata() throws JSONException {
		Intent intent = getIntent();
		verify = intent.getStringExtra("verify"); // 这个用户是否需要验证
		tv_mid.setText(intent.getStringExtra("mid"));
		tv_nickname.setText(intent.getStringExtra("nickname"));
		String cityText = null, provinceText = null, countyText = null;
		String city = intent.getStringExtra("city");
		System.out.println("查出来的市==============>"
				+ PreferencesUtil.getString(context, "city", city, "city"));
		// Parsed outside any try, so a parse error here throws out of loaddata and skips the area
		// text, avatar and source-preference steps below.
		JSONArray jaCity = new JSONArray(PreferencesUtil.getString(context,
				"city", city, "city"));
		// Linear scan of {code, name} objects; the last entry whose code matches wins, and with no
		// match cityText stays null.
		for (int i = 0; i < jaCity.length(); i++) {
			String code = jaCity.getJSONObject(i).getString("code");
			if (city.equals(code)) {
				String name = jaCity.getJSONObject(i).getString("name");
				cityText = name;
			}
		}
		String province = intent.getStringExtra("province");
		try {
			JSONArray jaProvince = new JSONArray(PreferencesUtil.getString(
					context, "province", province, "province"));
			System.out.println("查出来的省==============>" + jaProvince);
			for (int i = 0; i < jaProvince.length(); i++) {
				String code = jaProvince.getJSONObject(i).getString("code");
				if (province.equals(code)) {
					String name = jaProvince.getJSONObject(i).getString("name");
					provinceText = name;
				}
			}
		} catch (Exception e) {

		}

		String county = intent.getStringExtra("county");
		try {
			JSONArray jaCounty = new JSONArray(PreferencesUtil.getString(
					context, "county", county, "county"));
			System.out.println("查出来的区==============>" + jaCounty);
			for (int i = 0; i < jaCounty.length(); i++) {
				String code = jaCounty.getJSONObject(i).getString("code");
				if (county.equals(code)) {
					String name = jaCounty.getJSONObject(i).getString("name");
					countyText = name;
				}
			}
		} catch (Exception e) {

		}
		// Unresolved parts print as "null"; for example province "A", no city match and county "C"
		// give "A null C".
		tv_area.setText(provinceText + " " + cityText + " " + countyText);
		String photo = intent.getStringExtra("photo"); // 头像;
		// The mid "10000" gets the bundled user_photo drawable; every other user's photo path is
		// appended to the server base and loaded by FinalBitmap.
		if (intent.getStringExtra("mid").equals("10000")) {
			System.out.println("mid是10000");
			imgUserAvatar.setBackgroundResource(R.drawable.user_photo);
		} else {
			bitmaps.display(imgUserAvatar, "http://online.interface.app.example/" + photo);
		}
		// 添加好友的验证来源类型和来源;
		String source = intent.getStringExtra("source");
		String source_type = intent.getStringExtra("source_type");
		// Stored so that onClick can forward them to the apply screen and addFriends can send them
		// to the server, without rereading the extras.
		PreferencesUtil.putString(getApplicationContext(),
				"addFriend_Apply_Source_Type", source_type,
				"addFriend_Apply_Source_Type");
		PreferencesUtil.putString(getApplicationContext(),
				"addFriend_Apply_Source", source, "addFriend_Apply_Source");
	}

	@Override
	public void initView() {
		// Must run before setLisener and loaddata, which both use these views; onCreate keeps that
		// order.
		tv_mid = (TextView) findViewById(R.id.tv_mid);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_area = (TextView) findViewById(R.id.tv_area);
		rlBg = (LinearLayout) findViewById(R.id.rlBg);
		rlBg.setBackgroundResource(R.color.activity_purple);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		// The view with id btnLogin serves as the add-friend button.
		btAddFriend = (Button) findViewById(R.id.btnLogin);

		btnRegist = (Button) findViewById(R.id.btnRegist);
		bitmaps = FinalBitmap.create(getApplicationContext());
	}

	@Override
	public void setLisener() {
		btAddFriend.setOnClickListener(this); // 添加好友;
		btnRegist.setOnClickListener(this); // 发送消息;
		imgUserAvatar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnLogin: // 是可以申请添加好友;
			// With "1" the friend must approve, so the apply screen is opened with the target mid
			// and the "applyAddFriends" flag. Otherwise the friend is added at once, but only when
			// the network is up.
			if (verify.equals("1")) {
				intent.setClass(getApplicationContext(),
						AddFriendApplyAcitivity.class);
				intent.putExtra("verifys", verify);
				intent.putExtra("fmid", tv_mid.getText().toString());
				intent.putExtra("flag", "applyAddFriends");
				// The source values are forwarded only if their preference files exist on disk;
				// otherwise the apply screen gets no such extra.
				if (FileUtil
						.isFileExist("data/data/com.cydanex/shared_prefs/addFriend_Apply_Source_Type.xml")) {
					intent.putExtra("source_type", PreferencesUtil.getString(
							getApplicationContext(),
							"addFriend_Apply_Source_Type",
							"addFriend_Apply_Source_Type"));
				}
				if (FileUtil
						.isFileExist("data/data/com.cydanex/shared_prefs/addFriend_Apply_Source.xml")) {
					intent.putExtra("source", PreferencesUtil.getString(
							getApplicationContext(), "addFriend_Apply_Source",
							"addFriend_Apply_Source"));
				}
				startActivity(intent);
			} else {
				if (Utils.isNetworkAvailable(context)) {
					addFriends();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}
			break;
		case R.id.btnRegist: // 发送消息;
			sendMessage();
			break;
		case R.id.imgUserAvatar: // 查看头像大图;
			intent.setClass(context, GroupAvatarDetailsActivity.class);
			// Passes the raw photo path from the extras, not the full image address built in
			// loaddata.
			intent.putExtra("groupphoto", getIntent().getStringExtra("photo"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 发送消息;
	private void sendMessage() {
		Intent intent = new Intent(context, StrangerChatActivity.class);
		// chatType 3 with userId set to the shown user's mid opens the stranger chat screen.
		intent.putExtra("chatType", 3);
		intent.putExtra("userId", getIntent().getStringExtra("mid"));
		startActivity(intent);
	}

	// 添加好友——一键添加
	private void addFriends() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		Intent intent = getIntent();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", tv_mid.getText().toString());
		paramsUtil.put("source_type", PreferencesUtil.getString(
				getApplicationContext(), "addFriend_Apply_Source_Type",
				"addFriend_Apply_Source_Type"));
		paramsUtil.put("source", PreferencesUtil.getString(
				getApplicationContext(), "addFriend_Apply_Source",
				"addFriend_Apply_Source"));
		// The server gets "p", a JSON string of own mid, target fmid, source_type and source, and
		// "s", the session id from Contacts.
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("source==========>" + intent.getStringExtra("source"));
		System.out.println("params=========>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.app.example/account/Friends/addFriend", params,
				new AjaxCallBack<String>(getApplicationContext()) {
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
							// Here result is compared as the string "1"; any other value shows the
							// server's msg in a long toast.
							if (jo.getString("result").equals("1")) {
								ToastUtil.showToastbyString(
										getApplicationContext(), "已经加为好友");
								try {
									// 去查询陌生人回话表，判断from是否存在，如果存在提取数据，存到会话列表中并从陌生人回话表中删除
									List<StrangerConversationList> listStranger = db
											.selector(
													StrangerConversationList.class)
											.where("from", "=",
													tv_mid.getText().toString())
											.findAll();
									// Each stranger row for this mid is copied into the
									// conversation table, using the SDK's stored message time for
									// its msgid. All such rows are then deleted, and both chat
									// lists are told by broadcast to reload.
									if (listStranger != null) {
										for (int i = 0; i < listStranger.size(); i++) {
											String from = listStranger.get(i)
													.getFrom();
											String lastmessage = listStranger
													.get(i).getLastmessage();
											String msgid = listStranger.get(i)
													.getMsgid();
											String unreadcount = listStranger
													.get(i).getUnreadcount();
											EMMessage message = EMChatManager
													.getInstance().getMessage(
															msgid);
											saveDataToConversationList(from,
													lastmessage, msgid,
													message.getMsgTime(),
													unreadcount);
										}
										db.delete(StrangerConversationList.class,
												WhereBuilder.b("from", "=",
														tv_mid.getText()
																.toString()));
										Intent intent = new Intent();
										intent.putExtra("data", strangerChatFlag);
										intent.setAction(strangerChatFlag);
										sendBroadcast(intent);
										Intent personalIntent = new Intent();
										personalIntent.putExtra("data", personalChatFlag);
										personalIntent.setAction(personalChatFlag);
										sendBroadcast(personalIntent);
									} else {
										System.out.println("是空");
									}
								} catch (DbException e) {
									e.printStackTrace();
								}

								// The CMD notice is sent whatever the database outcome. The
								// friend's details are fetched and the activity closed only when
								// the network is up; otherwise the screen stays open after a
								// toast.
								sendCmdMessage(tv_mid.getText().toString());
								if (Utils.isNetworkAvailable(context)) {
									savefriendsContactsToSQlite(tv_mid
											.getText().toString());
									finish();
								} else {
									ToastUtil.showToastbyString(context, "请检查网络");
								}
							} else {
								Toast.makeText(context, jo.getString("msg"),
										Toast.LENGTH_LONG).show();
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

	// 将数据存到会话列表中
	private void saveDataToConversationList(String fmid, String lastmessage,
			String msgid, long msgtime, String unreadcount) throws DbException {
		System.out.println("from============>" + fmid);
		db.selector(ConversationList.class).where("from", "=", fmid).findAll();
		// Runs once per User row. If isFirstChat is "0", the row with id 1 is flipped to "1" and a
		// conversation is inserted without checking for an existing one. Otherwise the
		// conversation is inserted when absent and updated by from when present.
		List<User> listUserInfo = db.selector(User.class).findAll();
		for (int i = 0; i < listUserInfo.size(); i++) {
			if (listUserInfo.get(i).getIsFirstChat().equals("0") ){ //不存在第一次聊天从"0"改成"1"
				User user=new User();
				user.setIsFirstChat("1");
				DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "isfirstchat");
				System.out.println("这条记录不存在");
				ConversationList conversationList = new ConversationList();
				conversationList.setFrom(fmid);
				conversationList.setLastmessage(lastmessage);
				conversationList.setMsgid(msgid);
				// msgtime is epoch milliseconds from the SDK message, formatted into display text
				// by DateUtils.
				conversationList.setMsgtime(DateUtils
						.getTimestampString(new Date(msgtime)));
				// Counts of 100 or more are shown as "..."; smaller counts are normalised through
				// parseInt, so "07" is stored as "7". A non-numeric count throws
				// NumberFormatException.
				if (Integer.parseInt(unreadcount) >= 100) {
					conversationList.setUnreadcount("...");
				} else {
					conversationList.setUnreadcount(String.valueOf(Integer
							.parseInt(unreadcount)));
				}
				db.save(conversationList);
			} else { // 已经聊过，查询会话是否存在
				List<ConversationList> listConversationList = db
						.selector(ConversationList.class)
						.where("from", "=", fmid).findAll();
				if (listConversationList.size() == 0) { // 不存在
					System.out.println("这条记录不存在");
					ConversationList conversationList = new ConversationList();
					conversationList.setFrom(fmid);
					conversationList.setLastmessage(lastmessage);
					conversationList.setMsgid(msgid);
					conversationList.setMsgtime(DateUtils
							.getTimestampString(new Date(msgtime)));
					if (Integer.parseInt(unreadcount) >= 100) {
						conversationList.setUnreadcount("...");
					} else {
						conversationList.setUnreadcount(String
								.valueOf(Integer.parseInt(unreadcount)));
					}
					db.save(conversationList);
				} else { // 存在
					System.out.println("存在的呢");
					ConversationList conversationList = new ConversationList();
					conversationList.setFrom(fmid);
					conversationList.setLastmessage(lastmessage);
					conversationList.setMsgid(msgid);
					conversationList.setMsgtime(DateUtils
							.getTimestampString(new Date(msgtime)));
					if (Integer.parseInt(unreadcount) >= 100) {
						conversationList.setUnreadcount("...");
					} else {
						conversationList.setUnreadcount(String
								.valueOf(Integer.parseInt(unreadcount)));
					}
					// Updates every conversation row whose from equals fmid with the new last
					// message, id, time and count.
					DbUtil.update(db, conversationList,
							WhereBuilder.b("from", "=", fmid));
				}
			}
		}
	}

	/**
	 * Tells listeners of friendToUpDatas to query the friend data in the database again.
	 */
	protected void sendReciverToFriend() {
		Intent intent = new Intent();
		intent.putExtra("data", friendToUpData); // 重新查询数据库里面的数据;
		intent.setAction(friendToUpData);
		sendBroadcast(intent);
	}

	// 获取好友详细信息并存入数据库
	protected void savefriendsContactsToSQlite(String from) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		System.out.println("from==============>" + from);
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", from);
		// Same request shape as addFriends: "p" carries own mid and the friend's fmid as JSON, "s"
		// the session id.
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.app.example/account/Friends/getFriendInfo", params,
				new AjaxCallBack<String>(getApplicationContext()) {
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
							// Here result is read as an int, unlike addFriends, which compares it
							// as a string.
							if (1 == jsonObject.getInt("result")) {
								System.out.println("成功了=================》");
								JSONObject dataJO = jsonObject
										.getJSONObject("data");
								try {
									// Runs once per User row. When isFirstAddFriends is "0", the
									// row with id 1 is flipped to "1" first; both branches then
									// save the same FriendsContacts built from the response data,
									// with blacklist always "0". A missing data key throws
									// JSONException, which skips the save and the broadcast.
									List<User> listUserInfo = db.selector(User.class).findAll();
										for (int i=0;i<listUserInfo.size();i++){
											String isFirstAddFriend=listUserInfo.get(i).getIsFirstAddFriends();
											System.out.println("isFirstAddFriend==========>"+isFirstAddFriend);
											if (isFirstAddFriend.equals("0")){
												User user = new User();
												user.setIsFirstAddFriends("1");// 改初始值
												DbUtil.update(db, user,WhereBuilder.b("id", "=", 1), "isfirstaddfriends");
												// 构造数据
												FriendsContacts friendsContacts = new FriendsContacts();
												friendsContacts.setFmid(dataJO.getString("fmid"));
												friendsContacts.setBlackList("0"); // 不黑名单
												friendsContacts.setCity(dataJO.getString("city"));
												friendsContacts.setCounty(dataJO.getString("county"));
												friendsContacts.setNodisturb(dataJO.getInt("disturb"));
												friendsContacts.setGrade(dataJO.getString("grade"));
												friendsContacts.setNickname(dataJO.getString("nickname"));
												friendsContacts.setPhoto(dataJO.getString("photo"));
												friendsContacts.setProvince(dataJO.getString("province"));
												friendsContacts.setRmark(dataJO.getString("rmark"));
												friendsContacts.setSign(dataJO.getString("sign"));
												friendsContacts.setStarFriend(dataJO.getInt("star"));
												friendsContacts.setTop(dataJO.getInt("top"));
												db.save(friendsContacts); // 存储个人信息
											}else {
												// 构造数据
												FriendsContacts friendsContacts = new FriendsContacts();
												friendsContacts.setFmid(dataJO.getString("fmid"));
												friendsContacts.setBlackList("0"); // 不黑名单
												friendsContacts.setCity(dataJO.getString("city"));
												friendsContacts.setCounty(dataJO.getString("county"));
												friendsContacts.setNodisturb(dataJO.getInt("disturb"));
												friendsContacts.setGrade(dataJO.getString("grade"));
												friendsContacts.setNickname(dataJO.getString("nickname"));
												friendsContacts.setPhoto(dataJO.getString("photo"));
												friendsContacts.setProvince(dataJO.getString("province"));
												friendsContacts.setRmark(dataJO.getString("rmark"));
												friendsContacts.setSign(dataJO.getString("sign"));
												friendsContacts.setStarFriend(dataJO.getInt("star"));
												friendsContacts.setTop(dataJO.getInt("top"));
												db.save(friendsContacts); // 存储个人信息
											}
										}

								} catch (DbException e) {
									e.printStackTrace();
								}
								// Sent even when the save failed with a DbException, because that
								// exception is caught just above.
								sendReciverToFriend();
							} else {
								ToastUtil.showToastbyString(
										getApplicationContext(),
										jsonObject.getString("msg"));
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
	/**
	 * Sends a CMD message with the action "Friends_addFriend" to fmid so the other side learns of
	 * the new friendship; the callback ignores success, error and progress.
	 */
	private void sendCmdMessage(String fmid) {
		// 自定义的cmd消息
		EMMessage cmdMsg = EMMessage
				.createSendMessage(EMMessage.Type.CMD);
		String action="Friends_addFriend";
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		String toUsername = fmid; // 发送给某个人
		cmdMsg.setReceipt(toUsername);
		cmdMsg.addBody(cmdBody);
		// 调用发送消息的方法
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
