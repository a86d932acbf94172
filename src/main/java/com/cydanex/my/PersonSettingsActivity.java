/*
 * Per-friend settings screen for the friend whose id arrives as the fmid intent extra. onCreate
 * and onResume read that friend's FriendsContacts rows from the local database to set the star,
 * pin and no-disturb switches and the remark text. Each switch change posts a type code and value
 * to the setFriend endpoint through starFriend, top or noDisturb. Only when the server answers
 * result "1" is the matching local column rewritten. The remark and chat-record rows open other
 * activities and pass fmid along.
 */
package com.cydanex.my;

import com.cydanex.utils.DbUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.utils.HttpParamsUtil;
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
 * 个人界面的设置
 *
 */
public class PersonSettingsActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener {
	private static final int START_SETTING = 1;
	private RelativeLayout rlSettingRemark;
	private RelativeLayout rlChatRecord;
	private TextView tvRemark;
	private SwitchButton swSettingStar;
	private SwitchButton swStick;
	private SwitchButton swMessageNo;
	private String fmid;
	/**
	 * Kept as a field so the anonymous listeners and HTTP callbacks can use the activity as their
	 * Context.
	 */
	private Context context = this;
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_settings);
		getIntent();
		initTitleBar("设置", -1);
		initView();
		// setLisener runs before the switches are loaded below, so the change listeners are
		// already attached when setChecked is called in the loop.
		setLisener();	
		try {
		fmid = getIntent().getStringExtra("fmid");
		List<FriendsContacts> starFriend = db.selector(FriendsContacts.class).where("fmid","=", fmid ).findAll();
		// Every matching row is applied in turn, so with several rows the last one decides the
		// switch states. With no rows, the switches keep their layout defaults.
		for (int i = 0; i < starFriend.size(); i++) {
			int starFriend1 = starFriend.get(i).getStarFriend();
			int top = starFriend.get(i).getTop();
			int disturb = starFriend.get(i).getNodisturb();
			// Flags are stored as ints: 1 turns a switch on, and any other value turns it off.
			if(starFriend1 == 1) {
				swSettingStar.setChecked(true);
			}else {
				swSettingStar.setChecked(false);
			}
			if(top == 1) {
				swStick.setChecked(true);
                       
			}else {
			    swStick.setChecked(false);
			    	
			}
			if(disturb == 1) {
				swMessageNo.setChecked(true);
						
			}else {
				swMessageNo.setChecked(false);
				    	
			}
		}
		
		  } catch (DbException e) {
		   e.printStackTrace();
		  }
              
	}

	private void setLisener() {
		rlSettingRemark.setOnClickListener(this);
		swSettingStar.setOnClickListener(this);

		swSettingStar.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean blSettingStar) {
				
				// Online, the switch is set to the state it already has, and the request goes out
				// with type "1" and value "1" for starred or "0" for not starred. Offline, only a
				// toast appears; nothing is sent, and the switch keeps its new position.
				if 	(blSettingStar) {
					if(Utils.isNetworkAvailable(context)) {  
						swSettingStar.setChecked(true);
					    starFriend("1","1");
					} else {
						ToastUtil.showToastbyString(context, "请检查网络");	
					} 
					
				} else {
					if(Utils.isNetworkAvailable(context)) {
						swSettingStar.setChecked(false);
					    starFriend("1","0");
					} else {
						ToastUtil.showToastbyString(context, "请检查网络");
					}
				}
				
			}
		});

		swStick.setOnClickListener(this);
		swStick.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same pattern as the star switch, using type "2" for pinning to the top.
				if (isChecked) {
					if(Utils.isNetworkAvailable(context)) {
						swStick.setChecked(true);
						top("2","1");
					} else {
						ToastUtil.showToastbyString(context, "请检查网络");
					}
				} else {
					if(Utils.isNetworkAvailable(context)) {
						swStick.setChecked(false);
					    top("2","0");
					} else {
						ToastUtil.showToastbyString(context, "请检查网络");
					}
				}
			}
		});

		swMessageNo.setOnClickListener(this);
		swMessageNo.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean blMessageNo) {
				// Same pattern again, using type "3" for no-disturb.
				if (blMessageNo) {
					if(Utils.isNetworkAvailable(context)) {						
						swMessageNo.setChecked(true);
					    noDisturb("3","1");
					} else {
						ToastUtil.showToastbyString(context, "请检查网络");	
					}
				} else {
					if(Utils.isNetworkAvailable(context)) {
						swMessageNo.setChecked(false);
					    noDisturb("3","0");
					} else {
						ToastUtil.showToastbyString(context, "请检查网络");	
					}
				}
			}
		});

		  rlChatRecord.setOnClickListener(this);// 打开聊天记录

	}

	private void initView() {
		rlSettingRemark = (RelativeLayout) findViewById(R.id.rlSettingRemark);
		rlChatRecord = (RelativeLayout) findViewById(R.id.rlChatRecord);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		swSettingStar = (SwitchButton) findViewById(R.id.swSettingStar);
		swStick = (SwitchButton) findViewById(R.id.swStick);
		swMessageNo = (SwitchButton) findViewById(R.id.swMessageNo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// onResume reloads the remark from the database, so a remark changed on the screen opened
		// here is shown when this screen returns.
		case R.id.rlSettingRemark:
			Intent intent = new Intent(context,
					SettingsPersonRemarkActivity.class);
			intent.putExtra("fmid", fmid);
			intent.putExtra("groupname", tvRemark.getText().toString());// 备注界面读的是groupname
			startActivity(intent);

			break;
		case R.id.swSettingStar:
			// This click path mirrors the change listeners without the network check: it reads the
			// state the click left and posts it.
			Boolean blSettingStar = swSettingStar.isChecked();
			if (blSettingStar) {
				swSettingStar.setChecked(true);
			    starFriend("1","1");
			} else {
				swSettingStar.setChecked(false);
			    starFriend("1","0");
			}
			break;
			
		case R.id.swStick:
			Boolean blStick = swStick.isChecked();
			if (blStick) {
				swStick.setChecked(true);
				top("2","1");
			} else {
				swStick.setChecked(false);
				top("2","0");
			}
			break;
		case R.id.swMessageNo:
			Boolean blMessageNo = swMessageNo.isChecked();
			if (blMessageNo) {
				swMessageNo.setChecked(true);
			    noDisturb("3","1");
			} else {
				swMessageNo.setChecked(false);
			    noDisturb("3","0");
			}
			break;

		case R.id.rlChatRecord:
			Intent intentChat = new Intent(context,
					ChatNoteOnePersonActivity.class);
			intentChat.putExtra("fmid", fmid);
			startActivity(intentChat);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds p as JSON holding mid, fmid, type and value, adds the session id as s, and posts the
	 * result to setFriend. For example, noDisturb("3","1") sends type 3 and value 1, and on result
	 * "1" stores 1 in the disturb column. Any other type and value pair stores 0.
	 */
	private void noDisturb(String type, String value) {
		FinalHttp finalHttp = AppManager.getFianlHttp();//网络请求模块
		AjaxParams params = AppManager.getAjaxParams();//专门添加参数模块, 
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
	
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		paramsUtil.put("type", type);
		paramsUtil.put("value", value);
		params.put("p", paramsUtil.getJsonStr());
System.out.println("param==========>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/friends/setFriend",
				params,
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
							if(jo.getString("result").equals("1")) {
								// Both type and value must match here. This file only calls
								// noDisturb with type "3", so the else branch is reached exactly
								// when value is "0".
								if (type.equals("3")&&value.equals("1")){
									FriendsContacts friendsDisturb = new FriendsContacts();

									friendsDisturb.setNodisturb(1);
								    try {
										// A fresh entity holds only the new flag. The where clause
										// limits the update to this friend's rows, and the last
										// argument names the disturb column.
										DbUtil.update(db, friendsDisturb, WhereBuilder.b("fmid", "=",fmid), "disturb");
									} catch (DbException e) {
										e.printStackTrace();
									}
								} else  {
									FriendsContacts friendsDisturb = new FriendsContacts();
								
								    friendsDisturb.setNodisturb(0);
								    try {
										DbUtil.update(db, friendsDisturb, WhereBuilder.b("fmid", "=",fmid), "disturb");
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}else{
								// On any result other than "1", the switch is not reverted; only
								// the server's msg is shown.
								Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Failures go to the base callback only: no toast is shown and the local
						// flag is left as it was.
						super.onFailure(t, errorNo, strMsg);
						//发送失败
					}
				});
	}
	
	/**
	 * Same request shape as noDisturb, but with type "2". A successful reply writes 1 or 0 to the
	 * top column.
	 */
	private void top(String type, String value) {
		FinalHttp finalHttp = AppManager.getFianlHttp();//网络请求模块
		AjaxParams params = AppManager.getAjaxParams();//专门添加参数模块, 
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
	
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		paramsUtil.put("type", type);
		paramsUtil.put("value", value);
		params.put("p", paramsUtil.getJsonStr());
System.out.println("param==========>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/friends/setFriend",
				params,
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
							if(jo.getString("result").equals("1")) {
								// Called only with type "2" in this file, so the else branch
								// covers value "0".
								if (type.equals("2")&&value.equals("1")){
									FriendsContacts friendsTop = new FriendsContacts();
			
									friendsTop.setTop(1);
									 try {
											DbUtil.update(db, friendsTop, WhereBuilder.b("fmid","=", fmid ), "top");
										} catch (DbException e) {
											e.printStackTrace();
										}
								} else  {
									FriendsContacts friendsTop = new FriendsContacts();
								
								    friendsTop.setTop(0);
								    try {
										DbUtil.update(db, friendsTop, WhereBuilder.b("fmid","=", fmid ), "top");
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}else{
								Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						//发送失败
					}
				});
	}
	
	/**
	 * Same request shape as noDisturb, but with type "1". A successful reply writes 1 or 0 to the
	 * starFriend column.
	 */
	private void starFriend(String type, String value) {
		FinalHttp finalHttp = AppManager.getFianlHttp();//网络请求模块
		AjaxParams params = AppManager.getAjaxParams();//专门添加参数模块, 
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
	
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", fmid);
		paramsUtil.put("type", type);
		paramsUtil.put("value", value);
		params.put("p", paramsUtil.getJsonStr());
System.out.println("param==========>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/friends/setFriend",
				params,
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
							if(jo.getString("result").equals("1")) {
								if (type.equals("1")&&value.equals("1")){
									FriendsContacts friendsStar = new FriendsContacts();
									friendsStar.setStarFriend(1);
									 try {
											DbUtil.update(db, friendsStar, WhereBuilder.b("fmid","=", fmid), "starFriend");
										} catch (DbException e) {
											e.printStackTrace();
										}
								} else  {
									FriendsContacts friendsStar = new FriendsContacts();
								    friendsStar.setStarFriend(0);
								    try {
										DbUtil.update(db, friendsStar, WhereBuilder.b("fmid","=", fmid), "starFriend");
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}else{
								Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						//发送失败
					}
				});
	}
	
	  public void onPause() {
		  super.onPause();	
		  MobclickAgent.onPause(this);
		 }
	
	  /**
	   * Reloads the remark every time the screen comes to the front. With several matching rows
	   * the last remark wins; with none, the text is left unchanged.
	   */
	  protected void onResume() {
		  super.onResume();	
		  MobclickAgent.onResume(this);
	          try {
			List<FriendsContacts> chatName = db.selector(FriendsContacts.class).where("fmid","=", fmid ).findAll();
			for (int i = 0; i < chatName.size(); i++) {
				String remarkName = chatName.get(i).getRmark();
				tvRemark.setText(remarkName);
			}
		     } catch (DbException e) {
		      e.printStackTrace();
		     }
	   
      }	
	/**
	 * Sets result code 1 for the activity that started this screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		setResult(1);
	    boolean open = swStick.isChecked();
	}

	/**
	 * This activity-level change listener has no body. Each switch uses its own anonymous listener
	 * set in setLisener instead.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	
	
}
