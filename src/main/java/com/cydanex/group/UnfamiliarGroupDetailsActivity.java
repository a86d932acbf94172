/*
 * Shows a group the current user has not joined and lets them apply to join it. onCreate calls
 * initView, which binds the views and keeps the launching intent with its "gid". It then wires the
 * clicks and, when a network is available, calls loadData. loadData sends two posts: one fills the
 * name, photo, id and member count, the other fills the member grid. Tapping the grid area opens a
 * full-screen popup whose OK button, like the apply button, starts EnterGroupApplyActivity with
 * the same gid.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupMembersAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupMember;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 陌生群详情
 */
public class UnfamiliarGroupDetailsActivity extends BaseActivity implements
		IActivity, OnClickListener {

	/**
	 * Image loader created in initView and used in loadData to load the group photo into
	 * imgUserAvatar.
	 */
	private FinalBitmap bitmap;

	private LinearLayout rlBg;
	private TextView tvGroupName, tvSign,tv_number;
	private ImageView imgUserAvatar;
	private Button btnApplyAddGroup;
	private GridView gvGroupNumber;
	private RelativeLayout rlGridView;

	/**
	 * Set in initView; loadData and every click handler read "gid" from it, so it is null until
	 * initView has run.
	 */
	private Intent groupIntent;
	/**
	 * The initializer refers to the instance itself, so context is this activity.
	 */
	private Context context = UnfamiliarGroupDetailsActivity.this;

	private GroupMembersAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent sees when this screen is visible.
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

		setContentView(R.layout.activity_unfamiliar_group);

		initView();
		// The title is the group name passed by the caller, shown before any server reply arrives.
		initTitleBar(getIntent().getStringExtra("groupname"), 0);

		// Alpha 0.0f makes the purple title bar fully transparent.
		titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0.0f,
				getResources().getColor(R.color.activity_purple)));

		setLisener();
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			// With no network no request is sent, so the views keep their layout defaults.
			ToastUtil
					.showToastbyString(context, "请检查网络");
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Both posts share one AjaxParams and one HttpParamsUtil, and each sets "p" to the JSON
		// from paramsUtil and "s" to the session id; the replies arrive asynchronously in no fixed
		// order.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", groupIntent.getStringExtra("gid"));

		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params===="+params);

		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.app.example/group/groupinfo", params,
				new AjaxCallBack<String>(context) {
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println(t);
						
						try {
							JSONObject jo = new JSONObject(t);
							String result = jo.getString("result");
							
							// Here result is compared as the string "1"; any other value toasts
							// the server's "msg" and closes the screen.
							if(result.equals("1")){
								JSONObject dataJO = jo.getJSONObject("data");
								String groupname = dataJO.getString("groupname");
								String groupphoto = dataJO.getString("groupphoto");
								String number = dataJO.getString("numuser");
								System.out.println("number====="+number);
								
								String gid = dataJO.getString("gid");
								// groupphoto is a relative path appended to the API host.
								bitmap.display(
										imgUserAvatar,
										"http://api.app.example/"
												+ groupphoto);

								tvGroupName
										.setText(groupname);
								// tvSign is given the group id, not a signature.
								tvSign
								.setText(gid);
								// For example, numuser "12" is shown as "12人".
								tv_number.setText(number+"人");
							}else{
								ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));
								finish();
							}
						} catch (JSONException e) {
							// A malformed reply or missing key is only printed, and the views keep
							// their earlier content.
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});
		
		// The same helper and params object are filled again, and "p" and "s" are put again before
		// the member-list post.
		paramsUtil.put("gid", groupIntent.getStringExtra("gid"));
		paramsUtil.put("mid", Contacts.mid);

		params.put("p", paramsUtil.getJsonStr());
		
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.app.example/group/memberlist", params,
				new AjaxCallBack<String>(context) {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						List<GroupMember> listGroupMember =new ArrayList<GroupMember>();
						try {
							JSONObject jo1 = new JSONObject(t);
							// This reply's result is read as an int, unlike the group-info reply.
							int result = jo1.getInt("result");
							if(1 == result){
								JSONObject jodata =jo1.getJSONObject("data");
								String list = jodata.optString("list");
								System.out.println("list===="+list);
								// Gson needs a TypeToken to map the JSON array string to
								// List<GroupMember>, because a generic list type cannot be passed
								// as a plain class.
								Type listType = new TypeToken<List<GroupMember>>(){}.getType();
								Gson gson=new Gson();
								listGroupMember = gson.fromJson(list, listType);
								// An empty list only shows a toast and leaves the grid without an
								// adapter.
								if (listGroupMember.size() == 0) {
									Toast.makeText(context, "没有群成员", Toast.LENGTH_LONG)
											.show();
								} else {
									adapter = new GroupMembersAdapter(listGroupMember, getApplicationContext());
									gvGroupNumber.setAdapter(adapter);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void initView() {

		rlBg = (LinearLayout) findViewById(R.id.rlBg);

		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tv_number = (TextView) findViewById(R.id.tv_number);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		bitmap = FinalBitmap.create(getApplicationContext());
		btnApplyAddGroup = (Button) findViewById(R.id.btnApplyAddGroup);
		gvGroupNumber = (GridView) findViewById(R.id.gvGroupNumber);
		rlGridView = (RelativeLayout) findViewById(R.id.rlGridView);
		
		groupIntent = getIntent();
		String gid= groupIntent.getStringExtra("gid");	
		// Stores the gid through PreferencesUtil under "apply_gid" as soon as the views are bound,
		// before any request is made.
		PreferencesUtil.putString(context, "apply_gid", gid, "apply_gid");
	}

	@Override
	public void setLisener() {

		btnApplyAddGroup.setOnClickListener(this);
		rlGridView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rlGridView:
			// Tapping the member area explains that the list is hidden from non-members and offers
			// to join; the button below joins directly.
			showPopWindow(context, "您不是该群成员，加入该群后可查看群成员");
			break;
		case R.id.btnApplyAddGroup:
			Intent i = new Intent(getApplicationContext(),
					EnterGroupApplyActivity.class);
			i.putExtra("gid", groupIntent.getStringExtra("gid"));
			startActivity(i);
			break;
		default:
			break;
		}

	}

	/**
	 * The single popup for this screen; null means none exists, and every dismiss handler resets
	 * it so the next call builds a fresh window.
	 */
	private PopupWindow popupWindow;

	/**
	 * Inflates a new content view on every call and attaches handlers for OK, Cancel and the root
	 * "allPop" view.
	 */
	private void showPopWindow(Context context, String content) {
		View view = View.inflate(context, R.layout.popwindow_add_group, null);

		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		tvContent.setText(content);

		view.findViewById(R.id.btnOk).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The window is dismissed and cleared before the apply screen opens with
						// the same gid as the apply button.
						popupWindow.dismiss();
						popupWindow = null;
						Intent i = new Intent(getApplicationContext(),
								EnterGroupApplyActivity.class);
						i.putExtra("gid", groupIntent.getStringExtra("gid"));
						startActivity(i);
				}
		});

		view.findViewById(R.id.btnCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						popupWindow.dismiss();
						popupWindow = null;
					}
				});
		
		
		// The window fills the screen, so a tap on its root acts as a tap outside the dialog and
		// closes it.
		view.findViewById(R.id.allPop).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				});

		// Three cases: already showing does nothing and drops the new view; existing but hidden
		// swaps in the new view and shows it again; null builds a new window.
		if (popupWindow != null && popupWindow.isShowing()) {
		} else if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.setContentView(view);
			popupWindow.showAtLocation(rlGridView, Gravity.CENTER, 0, 0);
		} else {
			popupWindow = new PopupWindow(view,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			// Focusable, outside touchable and a background drawable together let outside taps and
			// the back key dismiss the window.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(rlGridView, Gravity.CENTER, 0, 0);
			popupWindow.update();
		}
	}

}
