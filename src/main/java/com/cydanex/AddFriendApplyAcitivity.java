/*
 * Screen where the user writes a reason for a friend request and sends it. The "flag" intent extra
 * picks the path. Group and contact selections send every id in GroupAddFriendsAdapter.listMid,
 * and phone-contact selections send every id in MyFriendForPhoneAdapter.listMid, both in one post
 * to addfriends. Single requests post one "fmid" extra to applyFriend. When the server answers
 * with result "1", the group and single paths also send an Easemob command message to each
 * recipient through sendCmdMessage, which reads the shared FMID field, and then the screen closes.
 */
package com.cydanex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.cydanex.adapter.GroupAddFriendsAdapter;
import com.cydanex.adapter.MyFriendForPhoneAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请理由
 */
public class AddFriendApplyAcitivity extends BaseActivity implements IActivity,
		View.OnClickListener,TextWatcher {

	private Button btRelease;
	/**
	 * Label that shows the current input length against 500, e.g. "12/500".
	 */
	private TextView tvWordNumber;
	/**
	 * Recipient for the next sendCmdMessage call. addFriend sets it from the "fmid" extra, and the
	 * group success loop sets it once per selected id, so it must be assigned before each
	 * sendCmdMessage call.
	 */
	private String FMID = "";
	/**
	 * Its text is sent to the server as "intro" on every request path.
	 */
	private EditText etInputContent;
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is started here and ended in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById needs it; initView must run
		// before setLisener, because btRelease is assigned there.
		setContentView(R.layout.activity_enter_friend_apply);
		initTitleBar("申请原因", -1);
		initView();
		setLisener();

	}

	@Override
	public void initView() {
		btRelease = (Button) findViewById(R.id.btRelease);
		tvWordNumber = (TextView) findViewById(R.id.tvNumber);
		etInputContent = (EditText) findViewById(R.id.etInputContent);
		// Rewrites the counter on every edit. The 500 is only label text, and this listener does
		// not cut the input.
		etInputContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The length counts UTF-16 chars, so typing "hello" shows "5/500".
				tvWordNumber.setText(String
						.valueOf(String.valueOf(etInputContent.getText()
								.toString().length()))
						+ "/" + 500);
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
		btRelease.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btRelease:
			// 这里要分是从那个点击过来
			Intent intent = getIntent();
			System.out.println("intent==========="+intent.getStringExtra("flag"));
			//从群添加好友
			if(intent.getStringExtra("flag").equals("GroupAddFriend")){
				if (Utils.isNetworkAvailable(context)) {
					completeSelected();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
				//判断直接申请好友
			}else if(intent.getStringExtra("flag").equals("applyAddFriends")){
				if (Utils.isNetworkAvailable(context)) {
					addFriend();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
				//成员管理页面申请好友
			}else if(intent.getStringExtra("flag").equals("memberManageDetails")){
				if (Utils.isNetworkAvailable(context)) {
					addFriend();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}else if(intent.getStringExtra("flag").equals("AddFromContacts")){
			if (Utils.isNetworkAvailable(context)) {
				completeSelected();
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			}else if(intent.getStringExtra("flag").equals("PhoneNote")){
				if (Utils.isNetworkAvailable(context)) {
					completeSelectedFromPhoneNote();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 通过手机通讯录完成添加
	 */
	private void completeSelectedFromPhoneNote() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		StringBuilder sb = new StringBuilder();
		// Joins the selected ids with commas: ["a","b","c"] gives "a,b,c," and the trailing comma
		// is then removed to give "a,b,c". An empty list sends "mids" as "".
		for (int i = 0; i < MyFriendForPhoneAdapter.listMid.size(); i++) {
			String mids = MyFriendForPhoneAdapter.listMid.get(i);
			sb.append(mids + ",");
		}
		if(sb.toString().equals(null)||sb.toString().equals("")){
			paramsUtil.put("mids", "");
		}else{
			sb.deleteCharAt(sb.length() - 1);
			paramsUtil.putStringBuilder("mids", sb);
		}
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("source", "通过美号或手机号添加");
		// Source type "1" marks a request sent from the phone contact list; completeSelected uses
		// "3" for group requests.
		paramsUtil.put("source_type", "1");
		paramsUtil.put("intro", etInputContent.getText().toString());
		// The server reads the request fields as one JSON string in "p" and the session id in "s".
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("p========>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Friends/addfriends",
				params, new AjaxCallBack<String>(getApplicationContext()) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("群加好友结果===============>"+t);
				try {
					JSONObject jo = new JSONObject(t);
					// Only result "1" counts as success; any other result shows the server's
					// "msg".
					if(jo.getString("result").equals("1")){
						JSONObject joData = jo.getJSONObject("data");
						System.out.println("joData======>"+joData);
						ToastUtil.showToastbyString(
								getApplicationContext(),
								"好友申请发送成功");
						// The shared selection is cleared so that a later phone-contact selection
						// starts empty; this path sends no command message.
						MyFriendForPhoneAdapter.listMid.clear();
						AddFriendApplyAcitivity.this.finish();
					}else{
						ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
		
	}

	/**
	 * 通过群添加完成
	 */
	private void completeSelected() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		StringBuilder sb = new StringBuilder();
		// Same comma joining as the phone path, but it reads the group adapter's shared list.
		for (int i = 0; i < GroupAddFriendsAdapter.listMid.size(); i++) {
			String mids = GroupAddFriendsAdapter.listMid.get(i);
			sb.append(mids + ",");
		}
		if(sb.toString().equals(null)||sb.toString().equals("")){
			paramsUtil.put("mids", "");
		}else{
			sb.deleteCharAt(sb.length() - 1);
			paramsUtil.putStringBuilder("mids", sb);
		}
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("source", "通过群添加");
		paramsUtil.put("source_type", "3");
		paramsUtil.put("intro", etInputContent.getText().toString());
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("p========>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Friends/addfriends",
				params, new AjaxCallBack<String>(getApplicationContext()) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("群加好友结果===============>"+t);
				try {
					JSONObject jo = new JSONObject(t);
					if(jo.getString("result").equals("1")){
						JSONObject joData = jo.getJSONObject("data");
						System.out.println("joData======>"+joData);
						ToastUtil.showToastbyString(
								getApplicationContext(),
								"好友申请发送成功");
						System.out.println("拿出来了吗=============>"+GroupAddFriendsAdapter.listMid);
						// Sends one command message per selected member, overwriting FMID before
						// each call so that each message is addressed to that member.
						for(int i = 0;i<GroupAddFriendsAdapter.listMid.size();i++){
							FMID = GroupAddFriendsAdapter.listMid.get(i);
							System.out.println("群加好友的fmid=============>"+FMID);
							sendCmdMessage();
						}
						AddFriendApplyAcitivity.this.finish();
					}else{
						ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
		
	}
	/**
	 * 直接申请好友
	 */
	private void addFriend() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		Intent intent = getIntent();
		// FMID is kept so that the success callback can notify this single recipient.
		FMID = intent.getStringExtra("fmid");
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", intent.getStringExtra("fmid"));
		paramsUtil.put("intro", etInputContent.getText().toString());
		// Unlike the batch paths, the source type and label come from the caller's intent extras
		// instead of fixed values.
		paramsUtil.put("source_type", intent.getStringExtra("source_type"));
		paramsUtil.put("source",intent.getStringExtra("source"));
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("source==========>"+intent.getStringExtra("source"));
		System.out.println("params=========>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Friends/applyFriend",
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
							if (jo.getString("result").equals("1")) {
								ToastUtil.showToastbyString(
										getApplicationContext(), "好友申请发送成功!");
								// Notifies the recipient before closing the screen; the message
								// goes out asynchronously through EMChatManager.
								sendCmdMessage();
								AddFriendApplyAcitivity.this.finish();
							} else {
								ToastUtil.showToastbyString(
										getApplicationContext(),
										"好友申请发送失败" + jo.getString("msg"));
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
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	  /**
	   * Builds a CMD message with action "Friends_applyFriend" and attaches the current user's mid
	   * as the "mid" attribute. FMID is read at once while the message is built, so the group loop
	   * can overwrite it right after each call without redirecting the earlier messages.
	   */
	  private void sendCmdMessage() {
	    	//消息类型命令
			EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);        
			//命令内容
			String action= "Friends_applyFriend";
			//这里用CmdMessgaeBody封装命令内容
			CmdMessageBody cmdBody = new CmdMessageBody(action);
			//接收者
			String toUsername = FMID;
			cmdMsg.setReceipt(toUsername);
			cmdMsg.setAttribute("mid", Contacts.mid);
			//把命令内容添加到cmdMsg里
			cmdMsg.addBody(cmdBody);
			//发送消息
			EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
				
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onProgress(int arg0, String arg1) {
					
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					// A failed send is reported only as a toast with the error text; the friend
					// request itself has already succeeded on the server.
					ToastUtil.showToastbyString(getApplicationContext(), arg1+"发送透传失败");
				}
			});

	    }
}
