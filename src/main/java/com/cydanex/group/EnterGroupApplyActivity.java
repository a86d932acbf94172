/*
 * Lets the user write a join request for a group and submit it. A character counter updates as the
 * user types, and the submit button posts the text together with the group id from the intent.
 * When the server accepts the application, sendCmdMessage fetches the group info to find the
 * owner's mid and sends that owner a command chat message while a progress dialog is shown. The
 * screen then closes, whether or not that message could be prepared.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.cydanex.BaseActivity;
import com.cydanex.R;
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

/** 进群申请  **/
public class EnterGroupApplyActivity extends BaseActivity implements IActivity, View.OnClickListener {
	private Button btRelease;
	private EditText etInputContent;
	private TextView tvWordNumber;
	/**
	 * Holds this activity so the anonymous callbacks can reach it for toasts, network checks and
	 * request callbacks.
	 */
	private Context context =this;
	/**
	 * Created anew in each sendCmdMessage call, shown when that request starts, and dismissed on
	 * each way the request can end.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * The analytics agent is told when the screen becomes visible and when it is hidden, so this
	 * call and the one in onPause must stay paired.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// umeng 统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// umeng 统计
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_group_apply);
		initTitleBar("进群申请", -1);
		initView();
		setLisener();
	}
	@Override
	public void initView() {
		btRelease = (Button)findViewById(R.id.btRelease);
		etInputContent = (EditText)findViewById(R.id.etInputContent);
		tvWordNumber = (TextView)findViewById(R.id.tvWordNumber);
	}
	@Override
	public void setLisener() {
		btRelease.setOnClickListener(this);
		
		etInputContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The counter shows the current length against 255, so 12 typed characters read
				// 12/255. It only displays the count and does not limit input.
				tvWordNumber.setText(String.valueOf(etInputContent.getText().toString().length())+"/"+"255");
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btRelease:
			// Without a connection, only a toast is shown and no request is sent.
			if(Utils.isNetworkAvailable(context)){
				loadData();
			}else{
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;
		}
	}
	
	
	/**申请进群**/
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// Declared final so the success callback can read the gid extra again when notifying the
		// owner.
		final Intent intent=getIntent();
		System.out.println("gid===================>"+intent.getStringExtra("gid"));
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid",intent.getStringExtra("gid"));
		// Sends the application text as typed; an empty box still sends an empty string.
		paramsUtil.put("intro", etInputContent.getText().toString());
		
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		
		finalHttp.post("https://api.example/group/applygroup", params, new AjaxCallBack<String>(context) {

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
					String msg=jo.getString("msg");
					// Only a result of "1" goes on to notify the group owner; otherwise the server
					// message is shown and the screen stays open.
					if (jo.getString("result").equals("1")) {
						ToastUtil.showToastbyString(context, msg);
						if(Utils.isNetworkAvailable(context)){
							sendCmdMessage(intent.getStringExtra("gid"));
						}else{
							ToastUtil.showToastbyString(context, "请检查网络");
						}
					}else {
						ToastUtil.showToastbyString(context, msg);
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
	/**发送cmd消息**/
	private void sendCmdMessage(final String gid) {
		// The dialog is built here but shown only in onStart, once the request begins.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载,请稍后.....");
		progressDialog.setCanceledOnTouchOutside(false);
		
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", gid);
		paramsUtil.put("mid", Contacts.mid);
		
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		
		finalHttp.post("https://api.example/group/groupinfo", params, new AjaxCallBack<String>(context) {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog.show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("群详情=============>"+t);
				JSONObject jo;
				try {
					jo = new JSONObject(t);
					// The owner's mid from data.ownmid becomes the receiver of a command message
					// with action Group_applyGroup, which carries gid and the applicant's mid as
					// attributes. The send outcome is ignored by the empty callbacks.
					if (1==jo.getInt("result")) {
						JSONObject joData=jo.getJSONObject("data");
						String mid=joData.getString("ownmid");
						EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD); 
						String action="Group_applyGroup";//自定义action
						CmdMessageBody cmdBody = new CmdMessageBody(action); 
						// 发送给群主
						String toUsername = mid;
						cmdMsg.setReceipt(toUsername); 
						cmdMsg.setAttribute("gid",gid);
						cmdMsg.setAttribute("mid", Contacts.mid);
						cmdMsg.addBody(cmdBody); 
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
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// This point is reached after result 1, after any other result and after a JSON
				// error, so in each case the dialog closes and the screen finishes while the chat
				// send may still be in progress.
				progressDialog.dismiss();
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// If this request fails after the application was already accepted, the dialog and
				// screen still close and the owner receives no command message.
				progressDialog.dismiss();
				finish();
			}
		});
	}
}
