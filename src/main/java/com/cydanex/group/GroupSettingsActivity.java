/*
 * Shows and changes the do-not-disturb, pin-to-top and remark settings of the group whose id is
 * stored in preferences under "group_mid". onCreate copies the locally stored GroupsContacts rows
 * for that id into the two switches and the remark text, then sets a result carrying the remark. A
 * switch change, whether by click or checked-change, checks the network and posts a type/value
 * pair to the group setting endpoint. Only a server reply whose result is "1" writes the matching
 * column to the local database, and a pin change then also broadcasts the "topGroupChat" action.
 * The remark row opens SettingsGroupRemarkActivity with request code 4, and the returned text is
 * passed on to this activity's caller.
 */
package com.cydanex.group;

import com.cydanex.utils.DbUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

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

/**
 * 群设置
 * 
 * */
public class GroupSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private RelativeLayout rlSettingGroupRemark;
	private SwitchButton swNoDisturb, swTop;
	private TextView tvGroupRemark;
	/**
	 * Assigned when the object is built, so it is usable in onCreate and in the network callbacks
	 * without calling getApplicationContext.
	 */
	private Context context=this;
	/**
	 * Opened once per instance from the application's DAO config and shared by the reads in
	 * onCreate and the writes in both network callbacks.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	/**
	 * Used both as the broadcast action and as the "data" extra in sendrecivertogroupchat.
	 */
	private String topGroupChat="topGroupChat";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_settings);
		initTitleBar("群设置", -1);
		initView();
		setLisener();
		try {
			// The group id falls back to the literal "group_mid" when the preference is absent, so
			// the query then matches no real group. Each row found overwrites the switches and
			// remark, so the last row wins. An empty list leaves both switches and the remark text
			// as the layout set them.
			List<GroupsContacts> list=db.selector(GroupsContacts.class).
					where("gid", "=",PreferencesUtil.getString(context, "group_mid","group_mid")).findAll();
			for(int i=0;i<list.size();i++){
				int distrub=list.get(i).getDistrub();
				// Only a stored value of exactly 1 turns the switch on; 0 or any other value turns
				// it off. The top column is read the same way.
				if(distrub==1){
					swNoDisturb.setChecked(true);
				}else{
					swNoDisturb.setChecked(false);
				}
				int top=list.get(i).getTop();
				if(top==1){
					swTop.setChecked(true);
				}else{
					swTop.setChecked(false);
				}
				String groupremark=list.get(i).getGroupRemark();
				tvGroupRemark.setText(groupremark);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Set straight away so that leaving without editing still hands the caller the remark
		// loaded from the database, under result code 4 and key "groupremark".
		setResult(4,new Intent().putExtra("groupremark", tvGroupRemark.getText().toString()));
	}

	/**
	 * Each switch gets both a click and a checked-change listener, and both of them lead to the
	 * same network requests.
	 */
	private void setLisener() {
		rlSettingGroupRemark.setOnClickListener(this);
		swNoDisturb.setOnClickListener(this);	
		swNoDisturb.setOnCheckedChangeListener(this);
		swTop.setOnClickListener(this);
		swTop.setOnCheckedChangeListener(this);
	}

	private void initView() {
		rlSettingGroupRemark=(RelativeLayout)findViewById(R.id.rlSettingGroupRemark);
		swNoDisturb=(SwitchButton)findViewById(R.id.swNoDisturb);		
		swTop=(SwitchButton)findViewById(R.id.swTop);	
		tvGroupRemark=(TextView)findViewById(R.id.tvGroupRemark);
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
	public void onClick(View view) {
		// isChecked is read after the switch has toggled. For example, turning do-not-disturb on
		// gives true, which leads to noDisturb("2", "1"). Without a network only a toast is shown:
		// the switch keeps its new state and nothing is sent or stored.
		switch (view.getId()) {
		case R.id.rlSettingGroupRemark:
			Intent intent = new Intent(context,SettingsGroupRemarkActivity.class);	
				startActivityForResult(intent,4);
			break;
		case R.id.swNoDisturb:
			Boolean blNoDisturb=swNoDisturb.isChecked();
			if(blNoDisturb){
				if(Utils.isNetworkAvailable(context)){
					swNoDisturb.setChecked(true);
					// Type "2" selects do-not-disturb, matching the check in noDisturb's success
					// callback.
					noDisturb("2", "1");
				}else{
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}else{
				if(Utils.isNetworkAvailable(context)){
					swNoDisturb.setChecked(false);
					noDisturb("2", "0");
				}else{
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}
		
			break;
		case R.id.swTop:
			Boolean blTop=swTop.isChecked();
			if(blTop){
				if(Utils.isNetworkAvailable(context)){
					swTop.setChecked(true);
					// Type "1" selects pin-to-top, matching the check in top's success callback.
					top("1", "1");
				}else{
					ToastUtil.showToastbyString(context, "请检查网络");
				}								
			}else{
				if(Utils.isNetworkAvailable(context)){
					swTop.setChecked(false);
					top("1", "0");
				}else{
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/***
	 * 消息免打扰
	 * @param type
	 * @param value
	 */
	private void noDisturb(final String type,final String value) {
		// Builds a JSON payload "p" from the member id, group id, type and value, and sends the
		// session id as "s". The local row changes only when the server answers with result "1". A
		// failure or any other result leaves the database as it was, while the switch keeps its
		// toggled state.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", PreferencesUtil.getString(context, "group_mid","group_mid"));
		paramsUtil.put("type", type);
		paramsUtil.put("value", value);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.groupapp.example/group/setting", params, new AjaxCallBack<String>(context) {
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
					// If "result" is missing or the body is not JSON, a JSONException is thrown
					// here, caught below and only printed.
					if (jo.getString("result").equals("1")) {
						// Any call other than type "2" with value "1" takes the else branch and
						// stores 0.
						if(type.equals("2") && value.equals("1")){
							  // A new entity with only distrub set is passed together with the
							  // column name "distrub" and a gid filter, so every row for this
							  // group gets the same value.
							  GroupsContacts groupsContacts=new GroupsContacts();
							  groupsContacts.setDistrub(1);
							  try {
								DbUtil.update(db, groupsContacts,WhereBuilder.b("gid", "=", PreferencesUtil.getString(context, "group_mid","group_mid")),"distrub");
							} catch (DbException e) {
								e.printStackTrace();
							}
						}else{
							  GroupsContacts groupsContacts=new GroupsContacts();
							  groupsContacts.setDistrub(0);
							  try {
								DbUtil.update(db, groupsContacts,WhereBuilder.b("gid", "=", PreferencesUtil.getString(context, "group_mid","group_mid")),"distrub");
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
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
	/***
	 * 置顶
	 * @param type
	 * @param value
	 */
	private void top(final String type,final String value) {
		// Same request as noDisturb, but after a successful reply the "top" column is written and
		// the broadcast is sent.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", PreferencesUtil.getString(context, "group_mid","group_mid"));
		paramsUtil.put("type", type);
		paramsUtil.put("value", value);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.groupapp.example/group/setting", params, new AjaxCallBack<String>(context) {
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
					if (jo.getString("result").equals("1")) {
						if(type.equals("1") && value.equals("1")){
							  GroupsContacts groupsContacts=new GroupsContacts();
							  groupsContacts.setTop(1);
							  try {
								// The broadcast comes after the update inside the same try block,
								// so a DbException skips it.
								DbUtil.update(db, groupsContacts,WhereBuilder.b("gid", "=", PreferencesUtil.getString(context, "group_mid","group_mid")),"top");
								// 发送广播
								sendrecivertogroupchat();
								
							} catch (DbException e) {
								e.printStackTrace();
							}
						}else{
							  GroupsContacts groupsContacts=new GroupsContacts();
							  groupsContacts.setTop(0);
							  try {
								DbUtil.update(db, groupsContacts,WhereBuilder.b("gid", "=", PreferencesUtil.getString(context, "group_mid","group_mid")),"top");
								// 发送广播
								  sendrecivertogroupchat();
								  
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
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
	
	// 发送广播
	protected void sendrecivertogroupchat() {
		// Implicit broadcast whose action and "data" extra are both "topGroupChat". Receivers
		// registered for that action learn that the pin state was saved.
		Intent intent = new Intent();
		intent.putExtra("data", topGroupChat);
		intent.setAction(topGroupChat);
		sendBroadcast(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, not the result code.
		switch (requestCode) {
		case 4:
			// A null intent, a missing extra or an empty string keeps the current remark text.
			String etname=data == null ? null : data.getStringExtra("groupremark");		
			if((etname != null) && (!etname.equals(""))){
				tvGroupRemark.setText(etname);
			}
			// The result is set again on every return, so the caller receives the latest remark
			// even if it did not change.
			setResult(4,new Intent().putExtra("groupremark", tvGroupRemark.getText().toString()));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean bl) {
		// The swTop branch repeats onClick's logic using the new checked value bl.
		switch (view.getId()) {
		case R.id.swTop:
			if(bl){
				if(Utils.isNetworkAvailable(context)){
					swTop.setChecked(true);
					top("1", "1");
				}else{
					ToastUtil.showToastbyString(context, "请检查网络");
				}								
			}else{
				if(Utils.isNetworkAvailable(context)){
					swTop.setChecked(false);
					top("1", "0");
				}else{
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}
			break;
		// This case sends do-not-disturb requests when the checked view's id is R.id.swMessageNo.
		case R.id.swMessageNo:
			if(bl){
				if(Utils.isNetworkAvailable(context)){
					swNoDisturb.setChecked(true);
					noDisturb("2", "1");
				}else{
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}else{
				if(Utils.isNetworkAvailable(context)){
					swNoDisturb.setChecked(false);
					noDisturb("2", "0");
				}else{
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}
		break;
		default:
			break;
		}		
	}
}
