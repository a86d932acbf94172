/*
 * Lists address-book contacts who already have accounts on the server and lets the user pick some
 * to add as friends. In onCreate a worker thread reads every contact's phone numbers into sb, and
 * http() then posts them to the lookup endpoint. The reply is parsed by filledData, given
 * first-letter sort keys, sorted by pinyin and bound to the adapter. The search box and the side
 * letter bar work on SourceDateList. The "完成" action reads the mids the adapter has collected and
 * either opens the apply screen or adds a single friend directly.
 */
package com.cydanex;

import com.cydanex.utils.DbUtil;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.adapter.MyFriendForPhoneAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.dialog.DialogLoadData;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.entity.MyFriendModel;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.sortlistview.CharacterParser;
import com.cydanex.sortlistview.PinyinComparatorForFriend;
import com.cydanex.sortlistview.SideBar;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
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
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class PhoneNoteActivity extends BaseActivity implements IActivity {
	private static final int GOTO_MAIN_ACTIVITY = 0;
	/**
	 * Reports the page to the analytics agent; it pairs with the onPause call below so the page's
	 * sessions open and close.
	 */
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

	// 定义相关控件
	private MyFriendForPhoneAdapter adapter;
	private EditText et_searchtext;
	private ListView lv_phonenote;
	private PinyinComparatorForFriend pinyinComparator; // 实现比较器
	private CharacterParser characterParser; // 中文转拼音
	private SideBar sideBar;
	private TextView dialog;
	private TextView tvResult;
	private static final String TAG = "Friend";
	private String mid;
	private Context context = this;
	/**
	 * Built by loadData on the worker thread and read by http(), so http() must run only after
	 * loadData has finished or this is still null.
	 */
	private StringBuilder sb;
	private DialogLoadData dialogLoadData;
	private Handler handler = new Handler(); 
	/**
	 * Holds the full lookup result. filterData builds its subsets from it, and for an empty filter
	 * it passes this same list object to the adapter.
	 */
	private  List<MyFriendModel> SourceDateList = new ArrayList<MyFriendModel>();
	/**
	 * xUtils database opened from the application's DAO config; used only when caching a newly
	 * added friend.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	/**
	 * Serves as both the broadcast action and the "data" extra in sendReciverToFriend, so
	 * receivers must register for this exact string.
	 */
	private String friendToUpData = "friendToUpDatas";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_note);
		initTitleBar("通讯录朋友", -1);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		// Title-bar action that submits the friends the user ticked in the adapter's listMid.
		titleBar.addAction(new TitleBar.TextAction("完成") {
			
			@Override
			public void performAction(View view) {
				// The adapter exists only after the lookup reply arrives, so tapping before then
				// just asks the user to choose friends.
				if (adapter == null) {
					ToastUtil.showToastbyString(context,"请先选择好友");
					return;
				}
				// Joins the selected mids with commas only to test whether anything is selected;
				// the while loop runs once because it ends in break.
				StringBuilder sb = new StringBuilder();
				while (true) {
					for (int i = 0; i < adapter.listMid.size(); i++) {
						final String mid = adapter.listMid.get(i);
						sb.append(mid+",");	

					}
					break;
				}

				if (!sb.toString().equals(null) && !sb.toString().equals("")) {
					// With exactly one selection the friend's settings are checked first; with two
					// or more the apply screen opens directly.
					if(adapter.listMid.size()==1){

						for(int i =0;i<adapter.listMid.size();i++){
							final String mid = adapter.listMid.get(i);
							FinalHttp finalHttp = AppManager.getFianlHttp();
							AjaxParams params = AppManager.getAjaxParams();
							HttpParamsUtil paramsUtil = new HttpParamsUtil();
							paramsUtil.put("mid", Contacts.mid);
							paramsUtil.put("fmid", mid);
							params.put("p", paramsUtil.getJsonStr());
							params.put("s", Contacts.session_id);
							// Sends the current user's mid and the chosen fmid as JSON under "p",
							// with the session id under "s", the same envelope every request here
							// uses.
							finalHttp.post("https://api.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(
									getApplicationContext()) {

								@Override
								public void onStart() {
									super.onStart();
								}
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									System.out.println("结果==========="+">"+t);
									try {
										JSONObject jo = new JSONObject(t);
										// A result of "1" is success. A verify value of "1" means
										// the friend must approve, so the apply screen opens; any
										// other value adds the friend straight away.
										if(jo.getString("result").equals("1")){
											if(jo.getJSONObject("data").getString("verify").equals("1")){
												Intent intent = new Intent(PhoneNoteActivity.this,AddFriendApplyAcitivity.class);
												intent.putExtra("flag", "PhoneNote");
												startActivity(intent);

											}else{
												addFriends(mid);
											}
										}else{
											ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));	
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								};

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
								}
							});
						}
					}else{
						// Several selections always go through the apply screen, flagged
						// "PhoneNote" so that screen knows the source.
						Intent intent = new Intent(PhoneNoteActivity.this,AddFriendApplyAcitivity.class);
						intent.putExtra("flag", "PhoneNote");
						startActivity(intent);

					}

				}else{
					ToastUtil.showToastbyString(context,"请先选择好友");
				}		
			}
		});
		// initView must run before setLisener, because the listeners attach to views initView
		// looks up; it also creates the parser and comparator that the lookup callback needs.
		initView();
		setLisener();
		dialogLoadData = new DialogLoadData(context);
		// 网络访问
		if (!Utils.isNetworkAvailable(context)) {
			DialogLoadData.dialogDismiss();
			ToastUtil.showToastbyString(context, "请检查网络");
		}
		// Reading the contacts provider runs off the main thread; loadData completes before http()
		// is called, which keeps sb filled when it is read.
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadData();
				if (!Utils.isNetworkAvailable(context)) {
					ToastUtil.showToastbyString(context, "请检查网络");
				} else {
					http();
				}
			}
		}).start();	
	}
	/**
	 * Adds fmid as a friend, recording the source as a phone-number match (source_type "1").
	 */
	private void addFriends(final String fmid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		Intent intent = getIntent();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		paramsUtil.put("source_type", "1");
		paramsUtil.put("source", "通过手机号");
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post(
				"https://api.example/account/Friends/addFriend",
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
							// On success the friend is told through a command message, their
							// details are fetched and cached, and the screen closes. The caching
							// request is asynchronous, so finish() is called before it completes.
							if (jo.getString("result").equals("1")) {
								ToastUtil.showToastbyString(getApplicationContext(),
										"已经加为好友");
								sendCmdMessage(fmid);
								savefriendsContactsToSQlite(fmid);
								PhoneNoteActivity.this.finish();
								
							} else {
								// Duration 1 equals Toast.LENGTH_LONG.
								Toast.makeText(context, jo.getString("msg"), 1).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}						

					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	/**
	 * Fetches the new friend's details again and stores them as a FriendsContacts row, then
	 * broadcasts so other screens can refresh.
	 */
	protected void savefriendsContactsToSQlite(String from) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		System.out.println("from==============>"+from);
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", from);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post(
				"https://api.example/account/Friends/getFriendInfo",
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
							JSONObject jsonObject = new JSONObject(t);
							if(1== jsonObject.getInt("result")){
								System.out.println("成功了=================》");
								JSONObject dataJO = jsonObject.getJSONObject("data");
								try {
									// One FriendsContacts row is saved for each stored User row,
									// so a single user row gives a single saved friend.
									List<User> listUserInfo = db.selector(User.class).findAll();
									for (int i = 0; i < listUserInfo.size(); i++) {
										String isFirstAddFriend = listUserInfo.get(i).getIsFirstAddFriends();
										System.out.println("isFirstAddFriend==========>"+isFirstAddFriend);
										// When the flag is "0" it is first set to "1", but only in
										// the User row with id 1 and only in the isfirstaddfriends
										// column; the saved friend record is the same in both
										// branches.
										if(isFirstAddFriend.equals("0")){
											User user = new User();
											user.setIsFirstAddFriends("1");
											DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "isfirstaddfriends");
											FriendsContacts friendsContacts = new FriendsContacts();
											friendsContacts.setFmid(dataJO.getString("fmid"));
											// A new friend is always stored as not blacklisted.
											friendsContacts.setBlackList("0");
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
											db.save(friendsContacts);
										}else{
											FriendsContacts friendsContacts = new FriendsContacts();
											friendsContacts.setFmid(dataJO.getString("fmid"));
											friendsContacts.setBlackList("0");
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
											db.save(friendsContacts);
										}
									}
								} catch (DbException e) {
									e.printStackTrace();
								}	
								// Runs once the JSON result is 1, even if the database step threw
								// and was caught above.
								sendReciverToFriend();
							}else{
								ToastUtil.showToastbyString(getApplicationContext(), jsonObject.getString("msg"));	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}
	protected void sendReciverToFriend() {
		Intent intent = new Intent();
		intent.putExtra("data", friendToUpData);
		intent.setAction(friendToUpData);
		sendBroadcast(intent);
	}
	/**
	 * Sends a chat-SDK command message with action "Friends_addFriend" to fmid so the other side
	 * can react to the new friendship. The callbacks are empty, so whether delivery succeeds is
	 * not handled.
	 */
	private void sendCmdMessage(String fmid){
		/**创建一条透传消息*/
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		String  action="Friends_addFriend";
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		String toUsername=fmid;
		//接收人用户名
		cmdMsg.setReceipt(toUsername);
		//添加action
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack(){
			@Override
			public void onSuccess() {
			}
			@Override
			public void onError(int arg0, String arg1) {
			}
			@Override
			public void onProgress(int arg0, String arg1) {
			}
		});

	}
	/**
	 * Posts the "86,number|..." list that loadData built and fills the list with the matching
	 * accounts.
	 */
	private void http() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("phonelist", sb.toString());
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
		.post("https://api.example/account/Friends/findFromAddress",
				params, new AjaxCallBack<String>(context) {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				System.out.println("结果集============="+">"+result);
				try {
					JSONObject jo = new JSONObject(result);
					if(1==jo.getInt("result")){
						// filledData returns null if the JSON cannot be parsed. It is replaced
						// with an empty list so sorting and the adapter still work.
						SourceDateList = filledData(result);
						if(SourceDateList == null){
							Log.w("SourceDateList:", "SourceDateList is null");
							SourceDateList = new ArrayList<MyFriendModel>();
						}
						// 根据a-z进行排序
						Collections.sort(SourceDateList, pinyinComparator);
						// Hides the "无搜索结果" text that filterData shows while no adapter exists.
						tvResult.setVisibility(View.GONE);
						// The adapter is created only here. Until this runs, filterData and the
						// title action both follow their adapter == null paths.
						adapter = new MyFriendForPhoneAdapter(getApplicationContext(),
								SourceDateList);
						lv_phonenote.setAdapter(adapter);
						DialogLoadData.dialogDismiss();						
					}else{
						// The server's msg is shown and the loading dialog is closed, so the
						// spinner does not stay up on a rejected lookup.
						Toast.makeText(context, jo.getString("msg"), 1).show();	
						DialogLoadData.dialogDismiss();	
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
	 * Parses data.list with Gson into MyFriendModel objects and sets each one's sort letter from
	 * the nickname's pinyin.
	 */
	private List<MyFriendModel> filledData(String t) {
		List<MyFriendModel> mySortList = new ArrayList<MyFriendModel>();
		try {
			JSONObject jo = new JSONObject(t);
			JSONObject jo1 = jo.getJSONObject("data");
			String list = jo1.optString("list");
			Type listType = new TypeToken<List<MyFriendModel>>() {
			}.getType();
			Gson gson = new Gson();
			mySortList = gson.fromJson(list, listType);
			for (int i = 0; i < mySortList.size(); i++) {
				// 汉字转换成拼音
				String sortString = new String();
				// For a nickname whose pinyin starts with "zhang", sortString becomes "Z". An
				// empty nickname gets "#".
				if(!TextUtils.isEmpty(mySortList.get(i).getNickname())){
					String pinyin = characterParser.getSelling(mySortList.get(i).getNickname());
					sortString = pinyin.substring(0, 1).toUpperCase();
				}else{
					sortString="#";
				}
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					mySortList.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					mySortList.get(i).setSortLetters("#");
				}
			}
			return mySortList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Collects every phone number in the address book into sb, one provider query for the contact
	 * list and one per contact for its numbers.
	 */
	private void loadData() {
		Cursor cur = this.getApplicationContext().getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		String contactId = null;
		String name = null;
		int columnId = 0;
		int columnName = 0;
		// Column indexes are looked up only when rows exist; otherwise they stay 0, and the loop
		// below never reads them.
		if (cur.getCount() > 0) {
			columnId = cur.getColumnIndex(ContactsContract.Contacts._ID);
			columnName = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		}
		// 第一步获取联系人
		sb = new StringBuilder();
		while (cur.moveToNext()) {
			contactId = cur.getString(columnId);
			name = cur.getString(columnName);
			System.out.println("contactId================>" + contactId);
			System.out.println("name=================>" + name);

			// 查询某个联系人的联系方式
			Cursor peoplePhone = this.getApplicationContext().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ contactId, null, null);
			int columnPhoneNumber = 0;
			if (peoplePhone.getCount() > 0) {
				columnPhoneNumber = peoplePhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			}
			List<String> listPhoneNumber = new ArrayList<String>();
			String newPhoneNumber = null;
			while (peoplePhone.moveToNext()) {
				String phoneNumber = peoplePhone.getString(columnPhoneNumber);
				// Spaces are removed and each number gets the "86," prefix with a "|" separator.
				// For example, numbers "123 45" and "678" give "86,12345|86,678|".
				phoneNumber = phoneNumber.replaceAll(" ", "");
				newPhoneNumber = "86," + phoneNumber + "|";
				sb.append(newPhoneNumber);
				listPhoneNumber.add(newPhoneNumber);
			}
			peoplePhone.close();
		}
		cur.close();
		// Removes the trailing "|", so the example above becomes "86,12345|86,678"; an empty
		// address book leaves sb empty.
		if(!sb.toString().equals(null) && !sb.toString().equals("")){
		sb.deleteCharAt(sb.length() - 1);
		}

	}

	@Override
	public void initView() {
		et_searchtext = (EditText) findViewById(R.id.et_searchtext);
		characterParser = CharacterParser.getInstance();
		lv_phonenote = (ListView) findViewById(R.id.lv_phonenote);
		pinyinComparator = new PinyinComparatorForFriend();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		tvResult = (TextView)findViewById(R.id.tvResult);
		// The side bar shows the letter being touched in this dialog TextView.
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null) {
					// Jumps to the first row whose section matches the touched letter; -1 means no
					// row has that letter, so the list does not move.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						lv_phonenote.setSelection(position);
					}
				}

			}
		});

		lv_phonenote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * A nickname matches if it contains the filter text or its pinyin starts with it. Nicknames
	 * that are null are skipped, and an empty filter reuses the whole SourceDateList.
	 */
	public void filterData(String filterStr) {
		List<MyFriendModel> filterDateList = new ArrayList<MyFriendModel>();


		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (MyFriendModel sortModel : SourceDateList) {
				String name = sortModel.getNickname();
				if (name == null) {
					continue;
				}
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Before the lookup has returned there is nothing to filter, so "无搜索结果" is shown, except
		// when the filter has just been cleared.
		if(adapter == null){
			tvResult.setVisibility(View.VISIBLE);
			tvResult.setText("无搜索结果");
			if(filterStr.equals("")){
				tvResult.setVisibility(View.GONE);
			}
		}else{
			// Hands the sorted subset to the adapter, which replaces the rows it shows.
			adapter.updateListView(filterDateList);
		}
	}

	@Override
	public void setLisener() {

		et_searchtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the box turns focus and the cursor back on for typing.
				et_searchtext.setFocusable(true); 
				et_searchtext.setCursorVisible(true);
			}
		});

		et_searchtext.addTextChangedListener(new TextWatcher() {

			// Filtering runs on every character typed, not once editing ends.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当et_searchtext文字发生变化时，就根据其中的String筛选数据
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the mids the adapter collected. The adapter is null if the lookup never returned.
		if (adapter != null) {
			adapter.listMid.clear();
		}
	}
}
