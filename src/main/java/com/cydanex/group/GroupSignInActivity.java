/*
 * Group sign-in screen for the group whose id is stored in preferences under "group_mid". When the
 * network is available at creation it fires two independent requests. One sets the status text
 * from the server's check. The other loads today's sign-in list into the ListView through
 * GroupMemberSignInAdapter. Tapping the sign image posts a sign-in, and on success the text is
 * marked as signed and the list is reloaded. Every request sends a JSON payload "p" with the
 * member id and group id, plus the session id as "s". Replies arrive asynchronously, so the status
 * and the list may appear in either order.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupMemberSignInAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupMemberSignInModel;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群签到界面
 * 
 */
public class GroupSignInActivity extends BaseActivity implements IActivity,View.OnClickListener {
	private ImageView imgUserAvatar,ivSignState;
	private LinearLayout rlBg;
	private TextView tvSignInState;
	private ListView lvSignInList;
	private GroupMemberSignInAdapter adapter;
	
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
		setContentView(R.layout.activity_group_signin);
		initTitleBar("群签到", -1);
		// Runs after initTitleBar so that the title bar's action text is white against this
		// screen's background.
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		initView();
		setLisener();
		// Without a network neither request is made, so the status text and the list stay as the
		// layout set them until a sign-in succeeds.
		if(Utils.isNetworkAvailable(context)){
			checkSignIn();
			loadData();
		}else{
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}
	
   /***
    * 检测是否签到
    */
	private void checkSignIn() {
		// Same group id fallback as elsewhere: an absent preference sends the literal "group_mid".
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", PreferencesUtil.getString(getApplicationContext(),"group_mid", "group_mid"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.groupapp.example/group/checksign",params,new AjaxCallBack<String>(getApplicationContext()) {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("检测签到结果==============>"+t);
						try {
							JSONObject jo = new JSONObject(t);
							if (jo.getString("result").equals("1")) {
								// Status "0" shows not signed, "1" shows signed, and any other
								// value shows that signing is not possible. A missing data object
								// or status throws a JSONException, which is caught and only
								// printed.
								String status=jo.getJSONObject("data").getString("status");
								if(status.equals("0")){
									tvSignInState.setText("未签到");
								}else if(status.equals("1")){
									tvSignInState.setText("已签到");
								}else{
									tvSignInState.setText("不可签到");
								}
							}else{
								// Any result other than "1" shows the server's "msg" text.
								Toast.makeText(getApplicationContext(),jo.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	/***
	   * 签到列表
	   */
	@SuppressLint("SimpleDateFormat")
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// The date is the device's current local day in year-month-day form, so the list requested
		// is always for today.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(new Date());
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", PreferencesUtil.getString(getApplicationContext(),"group_mid", "group_mid"));
		paramsUtil.put("date", date);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.groupapp.example/group/signlist",params,new AjaxCallBack<String>(getApplicationContext()) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("签到列表==============>"+ t);
						List<GroupMemberSignInModel> mlistData = new ArrayList<GroupMemberSignInModel>();
						try {
							JSONObject jo = new JSONObject(t);
							// org.json's getInt also accepts the string "1", so a string or a
							// number result both pass here.
							if (jo.getInt("result") == 1) {
								// optString yields an empty string when "list" is absent. Gson
								// then returns null, which leads to the "无签到" toast.
								String list = jo.getJSONObject("data").optString("list");
								Type listType = new TypeToken<List<GroupMemberSignInModel>>() {
								}.getType();
								Gson gson = new Gson();
								mlistData = gson.fromJson(list, listType);
								if (mlistData != null && mlistData.size() != 0) {
									for(int i=0;i<mlistData.size();i++){
							        String name=mlistData.get(i).getNickname();
									}
									// A new adapter is built on each successful load, replacing
									// the previous list, for example after signing in.
									adapter = new GroupMemberSignInAdapter( getApplicationContext(), mlistData);
									lvSignInList.setAdapter(adapter);
								} else {
									// On an empty list the previous adapter, if any, stays on
									// screen.
									Toast.makeText(getApplicationContext(), "无签到", Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(getApplicationContext(),jo.getString("msg"), Toast.LENGTH_LONG).show();	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	public void initView() {
		imgUserAvatar=(ImageView)findViewById(R.id.imgUserAvatar);
        tvSignInState=(TextView)findViewById(R.id.tvSignInState);
		lvSignInList = (ListView) findViewById(R.id.lvSignInList);
		rlBg=(LinearLayout)findViewById(R.id.rlBg);
		ivSignState=(ImageView)findViewById(R.id.ivSignState);
		// The background is set here instead of in the layout.
		rlBg.setBackgroundResource(R.drawable.signin_bg);
	}

	@Override
	public void setLisener() {
		ivSignState.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ivSignState:
			// Signing in needs a network. Without one only a toast is shown.
			if(Utils.isNetworkAvailable(context)){
				signIn();
			}else{
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;
		}
	}

	/***
	 * 群签到
	 */
	private void signIn() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", PreferencesUtil.getString(getApplicationContext(),"group_mid", "group_mid"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.groupapp.example/group/sign",params,new AjaxCallBack<String>(getApplicationContext()) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("个人签到结果==============>" + t);
						try {
							JSONObject jo = new JSONObject(t);
							if (jo.getString("result").equals("1")) {
								ToastUtil.showToastbyString(getApplicationContext(), "签到成功");
								// The status text is updated locally without calling checkSignIn
								// again. The list is then reloaded so that the new sign-in appears
								// in it.
								tvSignInState.setText("已签到");
	                             // The network is checked again because the reply may arrive after
	                             // connectivity has changed.
	                             if(Utils.isNetworkAvailable(context)){
	 								 loadData();
	                            }else{
	    						ToastUtil.showToastbyString(context, "请检查网络");
	                            }
							} else {
								Toast.makeText(getApplicationContext(),jo.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
