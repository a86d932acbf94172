/*
 * Shows the current member's join-group applications and lets them be opened or cleared. On
 * create, and again on every restart, loadData posts the member id and session to the apply-list
 * endpoint. It parses data.list with Gson into listAddGroupApply and binds it through
 * AddGroupApplyAdapter. The item-click listener set up there reads the tapped row back from that
 * adapter, posts gid and gmid to the apply-info endpoint, and forwards the returned profile fields
 * to DetailsStrangerActivity. The title bar's clear action opens a confirmation popup held in
 * popupWindow; confirming posts to the delete endpoint and empties the list view on success.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.AddGroupApplyAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.dialog.DialogLoadData;
import com.cydanex.entity.AddGroupApply;
import com.cydanex.entity.Contacts;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

/**
 *
 *  加群申请页面
 */
public class AddGroupApplyAcitivity extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private ListView lv;
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	private AddGroupApplyAdapter adapter;
	private DialogLoadData dialogLoadData;
	/**
	 * Replaced by each successful list load; item clicks index into it by position, so it has to
	 * match the rows the adapter shows.
	 */
	private List<AddGroupApply> listAddGroupApply;
	private String status;
	/**
	 * Confirmation popup. Every dismiss also sets it to null, so the next showPop builds a fresh
	 * one.
	 */
	private PopupWindow popupWindow;

    @Override
    public void onResume() {
        super.onResume();
        // Reports this page to the analytics agent; the matching onPause call below closes the
        // session.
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
		setContentView(R.layout.acivity_add_group_apply);
		
		initTitleBar("加群申请", -1);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		// The clear action only opens the confirmation popup; the delete request is sent from that
		// popup's OK button.
		titleBar.addAction(new TitleBar.TextAction("清空") {
			@Override
			public void performAction(View view) {
				//清空加群申请
				showPop(AddGroupApplyAcitivity.this,"");
			}
		});
		
		
		initView();
		setLisener();
		
		// Without a network the list is not requested here and stays empty until onRestart calls
		// loadData again.
		if(Utils.isNetworkAvailable(context)){
			loadData();
		}else{
			ToastUtil.showToastbyString(context, "请检查网络");
		}
		// Removes the GroupApplyNum shared preferences file from the app's data folder each time
		// this page is created.
		if(FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml")){
			FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml");
		}
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Detaches the old adapter first so stale rows are not shown while the new request runs; a
		// successful loadData sets a new one.
		lv.setAdapter(null);
		loadData();
	}
	
	/**
	 * Builds the popup from popwindow_exit, with content as its body text under a fixed title. OK
	 * sends the clear request when online and then dismisses. Cancel, or a tap on the allPop
	 * background, dismisses without a request. Each handler sets popupWindow to null, and the show
	 * logic at the end depends on that.
	 */
	public void showPop(Context context,String content){

		View popView = View.inflate(context, R.layout.popwindow_exit, null);
		TextView tvContent=(TextView) popView.findViewById(R.id.tvContentPop);
		tvContent.setText(content);
		TextView tvTitle=(TextView) popView.findViewById(R.id.tv_title);
		tvTitle.setText("是否确认清空加群申请列表?");
		
		popView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(context)) {
					exitGroup();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
				// Dismissed whether or not the request was sent; the response arrives later
				// through the callback.
				popupWindow.dismiss();
				popupWindow = null;
				
			}

			private void exitGroup() {
				FinalHttp finalHttp = AppManager.getFianlHttp();
				AjaxParams params = AppManager.getAjaxParams();
				HttpParamsUtil paramsUtil = new HttpParamsUtil();
				// p carries a JSON string built by HttpParamsUtil with mid and gid "0", the same
				// values loadData sends; s carries the session id.
				paramsUtil.put("mid", Contacts.mid);
				paramsUtil.put("gid","0");
				params.put("p", paramsUtil.getJsonStr());
				params.put("s", Contacts.session_id);
				finalHttp.post("https://api.service.example/group/deleteapplylist", params,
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
									// result is compared as a string here. "1" shows a success
									// toast; any other value shows the server's msg instead.
									if (jo.getString("result").equals("1")) {
										Debuger.showToastShort(AddGroupApplyAcitivity.this, "清空成功!");
										// Setting a null adapter empties the visible rows without
										// issuing another list request.
										lv.setAdapter(null);
									} else {
										ToastUtil.showToastbyString(context,
												jo.getString("msg"));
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
		});
		popView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow	 = null;
			}
		});
		//点击popwindow外消失
		popView.findViewById(R.id.allPop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		// The popup is shown only when none is showing. With popupWindow null, the inner test is
		// true and a full-screen, focusable popup is created. With a popup that exists but is
		// hidden, the inner test is false and the existing one is shown again. Every dismiss nulls
		// the field, so the first branch is the usual path.
		if (popupWindow == null
				|| !popupWindow.isShowing()) {
			if (popupWindow == null || popupWindow.isShowing()) {
				popupWindow = new PopupWindow(
						popView,
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// Older Android versions need a background drawable before outside touches or the
				// back key can dismiss a PopupWindow.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation(popView,
						Gravity.CENTER, 0, 0);
				popupWindow.update();
			} else {
				popupWindow.showAtLocation(popView,
						Gravity.CENTER, 0, 0);
			}
		}
	}
	
	private void setLisener() {
	}

	/**
	 * Posts mid and gid "0" with the session to the apply-list endpoint. A loading dialog is
	 * created in onStart. It is closed through the static DialogLoadData.dialogDismiss on result
	 * 1, on any other result (after a toast of msg), and on network failure.
	 */
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid",Contacts.mid);
		paramsUtil.put("gid", "0");
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post(
				"https://api.service.example/group/applylist", params,
				new AjaxCallBack<String>(context) {

					@Override
					public void onStart() {
						super.onStart();
						dialogLoadData = new DialogLoadData(context);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println(t);
//						根据返回状态码做相应操作（1：数据返回成功 其他：出错返回错误信息）
						listAddGroupApply = new ArrayList<AddGroupApply>();
						try {
							JSONObject jo = new JSONObject(t);
							if (jo.getInt("result") == 1) {
								DialogLoadData.dialogDismiss();
								JSONObject jo1 = jo.getJSONObject("data");
								// optString returns the list array as raw JSON text. Gson then
								// maps that text to AddGroupApply objects through the TypeToken's
								// generic list type.
								String list = jo1.optString("list");
								Type listType = new TypeToken<List<AddGroupApply>>() {
                                }.getType();
								final Gson gson = new Gson();
								listAddGroupApply = gson.fromJson(list,
										listType);
								 // An empty list only shows a long toast (1 equals
								 // Toast.LENGTH_LONG). No adapter or click listener is set in that
								 // case.
								 if(listAddGroupApply.size() == 0){
									Toast.makeText(context, "加群申请为空", 1).show();
								 }else{
									adapter = new AddGroupApplyAdapter(context,
												listAddGroupApply);
									lv.setAdapter(adapter);
									// The listener is attached only once rows exist. It captures
									// position so the same adapter row is read for the request and
									// again when the intent is built.
									lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> arg0,
												View arg1, final int position, long arg3) {
											status = listAddGroupApply.get(position).getStatus();
											
											FinalHttp finalHttp = AppManager.getFianlHttp();
											AjaxParams params = AppManager.getAjaxParams();
											HttpParamsUtil paramsUtil = new HttpParamsUtil();
											paramsUtil.put("mid", Contacts.mid);
											// gid and gmid come from the tapped row: the group id
											// and the applying member's mid.
											paramsUtil.put("gid", ((AddGroupApply)adapter.getItem(position)).getGid());
											paramsUtil.put("gmid", ((AddGroupApply)adapter.getItem(position)).getMid());
											params.put("p", paramsUtil.getJsonStr());
											params.put("s",Contacts.session_id);
											finalHttp.post("https://api.service.example/group/applyinfo",
													params, new AjaxCallBack<String>(
															context) {

												@Override
												public void onStart() {
													super.onStart();
													dialogLoadData= new DialogLoadData(context);
												}

												@Override
												public void onSuccess(String t) {
													super.onSuccess(t);
													System.out.println(t);
													try {
														JSONObject jo1 = new JSONObject(
																t);
														// On "1" the data object's profile fields are copied
														// into the intent. getString throws JSONException if
														// any field is absent; the catch then only prints
														// the trace and no screen opens.
														if (jo1.getString("result")
																.equals("1")) {
															DialogLoadData.dialogDismiss();
															JSONObject jo = jo1
																	.getJSONObject("data");
															jo.getString("type");
															String nickname = jo.getString("nickname");
															String city = jo.getString("city");
															String grade = jo.getString("grade");
															String fmid = jo.getString("mid");
															System.out.println("拿到的mid===========>" + fmid);
															String intro = jo.getString("intro");
															String sign = jo.getString("sign");
															String swicths=jo.getString("photo");
																Intent intent1=new Intent(context,DetailsStrangerActivity.class);
																intent1.putExtra("nickname",nickname);
																intent1.putExtra("city",city);
																intent1.putExtra("grade",grade);
																intent1.putExtra("mid",fmid);
																intent1.putExtra("intro",intro);
																intent1.putExtra("photo",swicths);
																intent1.putExtra("sign",sign);
																// gid is read from the adapter rather than from the
																// response, so the detail screen receives the group
																// of the tapped application.
																intent1.putExtra("gid",((AddGroupApply)adapter.getItem(position)).getGid());
																startActivity(intent1);
															
															
														} else {
															ToastUtil
																	.showToastbyString(
																			context,
																			jo1.getString("msg"));
															DialogLoadData.dialogDismiss();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}

												@Override
												public void onFailure(Throwable t,
														int errorNo, String strMsg) {
													super.onFailure(t, errorNo, strMsg);
													// Closes the loading dialog created in this
													// request's onStart when the network call fails.
													DialogLoadData.dialogDismiss();
												}

											});
											
										}
									});
								 }
							} else {
								DialogLoadData.dialogDismiss();
								// Any result other than 1 closes the dialog and shows the server's
								// msg as a long toast.
								Toast.makeText(context, jo.getString("msg"), 1)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// The loading dialog is closed on network failure too; no message is shown
						// in this case.
						DialogLoadData.dialogDismiss();
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lvRemberManage);
	}

	@Override
	public void onClick(View v) {
	}

}
