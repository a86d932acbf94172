/*
 * Shows the details of one chat group whose gid comes in the launching intent. On create it posts
 * two requests, group info and member list, fills the header views and member grid from the
 * replies, and writes the results into the local GroupsContacts table. The static GID, EASEMOBGID
 * and GROUPNAME fields and the "group_mid" preference carry the current group id to later calls
 * here (exit, member refresh) and to other screens. A title-bar action opens a menu popup, which
 * loadData swaps for a smaller one when the stored role is not 1. initView must run first, since
 * every request and view access depends on it.
 */
package com.cydanex.group;

import com.cydanex.utils.DbUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupMemberAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.ChatActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupMember;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.entity.GroupsConversationList;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar.ImageAction;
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
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 这是聊天界面的群组详情界面
 * 
 */

public class GroupChatDetailsActivity extends BaseActivity implements IActivity,
		OnClickListener, ObservableScrollViewCallbacks{
	
	private static final String FLAG = "AddMember";
	private static final int RESULT_CAMERA = 2;
	private static final int RESULT_CUTIMAGE = 3;
	private static final int RESULT_IMAGE = 1;
	/**
	 * Captured at construction and used as the Context for intents, toasts, preferences and HTTP
	 * callbacks, including those that run after the activity's methods return.
	 */
	private Context context = this;
	private LinearLayout rlBg;// 整体背景
	private RelativeLayout rlChatNote;		
	private RelativeLayout rl_notice;		
	private RelativeLayout rlQrCode;		
	private  GridView	gvGroupNumber;		
	private Button btnExitGroup;		
	private Button btnSendMessage;		
	private TextView tv_number;// 群成员数量
	private TextView tvSign;// 签名
	private TextView tvNickName;// 昵称
	private ImageView	imgUserAvatar;// 用户头像
	private ImageView	iv_signin;// 群签到
	private RelativeLayout	rlSetting;		
	private	ImageView iv_file;			
	private PopupWindow	popOpenCamera;		
	private PopupWindow	popSelectPicture;		
	private LinearLayout	llPop;		
	private RelativeLayout rlShareGroup;
	/**
	 * Chat-side group id from the server's "easemobgid"; stays empty until the group info reply
	 * succeeds, and is passed to the chat-note screen and used as the "to" key when conversations
	 * are deleted on exit.
	 */
	public static String EASEMOBGID = "" ;
	private RelativeLayout myNickName;
	/**
	 * Set from the intent extra in loadData before any reply arrives; the send-message branch
	 * matches local rows against it and exitGroup deletes the local group row by it.
	 */
	public static String GID = "";// 群的gid
	/**
	 * Rebuilt on each tap of the title-bar action, so it always refers to the most recent menu
	 * popup.
	 */
	private PopupWindow popupWindow;// 右上角点击按钮出现的对话框
	/**
	 * Set back to null on every button or background dismissal, so the next showPop builds a fresh
	 * window with the new texts.
	 */
	private PopupWindow popupWindows;// 退出/解散群的确认对话框
	private RelativeLayout rlDissolveGroup;// 解散群
	private RelativeLayout rlGroupAddFriends;// 群加成员

	private RelativeLayout rlAddGroupApply;// 添加群申请
	private RelativeLayout rlGroupSettings;// 群设置
	private RelativeLayout rlMemberManage;// 群成员管理
	
	/**
	 * Gid as returned by the server, shown in tvSign and used as the key for the local role
	 * lookup.
	 */
	private String		gid;
	private FinalBitmap bitmaps;
	private GroupMemberAdapter adapter;
	/**
	 * Holds the server's role string; "0" until group info loads, and "1" makes the exit button
	 * use the dissolve wording.
	 */
	private String role = "0";
	private ObservableScrollView mScrollView;
	private Bitmap bitmap;
	/**
	 * Null until initView runs; onCreate calls initView before anything reads it.
	 */
	private Intent intent1;
	/**
	 * Field initializer, so the database handle is obtained from the application's DAO config when
	 * the activity object is constructed, before onCreate.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	/**
	 * Relative photo path from the server, handed to the avatar detail screen; empty if the info
	 * request has not succeeded.
	 */
	private String GROUPPHOTO ="";
	/**
	 * Used as the broadcast action sent when this group's conversations are deleted.
	 */
	private String flag = "topGroupChat";
	public static String GROUPNAME ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupchat_details);
		// Must precede initTitleBar because it assigns intent1, which supplies the title.
		initView();
		initTitleBar(intent1.getStringExtra("groupname"), -1);
		
		// Without a network nothing is requested, so the views keep their layout defaults and only
		// the toast appears.
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
		
       //设置右上角+ 号（弹出popup对话框）
		titleBar.addAction(new ImageAction(R.drawable.add_friends_selector) {
			
			@Override
			public void performAction(final View view) {
				//添加分类列表（）
				@SuppressWarnings("static-access")
				final View popupView = getLayoutInflater().inflate(R.layout.popupwindow_group_details,null);
			    // Rows are looked up in the newly inflated popup on every tap, so these fields
			    // always point at the popup currently shown.
			    rlGroupAddFriends = (RelativeLayout) popupView.findViewById(R.id.rlGroupAddFriends);
			    rlAddGroupApply = (RelativeLayout) popupView.findViewById(R.id.rlAddGroupApply);
			    rlGroupSettings = (RelativeLayout) popupView.findViewById(R.id.rlGroupSettings);
			    rlMemberManage = (RelativeLayout) popupView.findViewById(R.id.rlMemberManage);
			    rlDissolveGroup = (RelativeLayout) popupView.findViewById(R.id.rlDissolveGroup);
			   
				// Focusable window; giving it a background drawable with outside touch enabled
				// lets a tap outside close it.
				popupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,true);
				popupWindow.setTouchable(true); 
		
			                popupWindow.getContentView().setFocusableInTouchMode(true);
		  	                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			                popupWindow.getContentView().setFocusable(true); 
			                popupWindow.setOutsideTouchable(true);
			                popupWindow.showAsDropDown(view);
			             
			             //群加成员
			             rlGroupAddFriends.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								popupWindow.dismiss();
								Intent intent = new Intent(context, GroupAddFriendsActivity.class);
								startActivity(intent);
							}
						});
			             // 群申请管理
			             rlAddGroupApply.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								popupWindow.dismiss();
								Intent intent1 = new Intent(context, GroupAddGroupApplyActivity.class);
								startActivity(intent1);
							}
						});
			             // 群信息
			             rlGroupSettings.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								popupWindow.dismiss();
								Intent intent2 = new Intent(context, GroupSettingActivity.class);
								// Request code 5 is handled in onActivityResult, which reads the
								// "groupName" extra.
								startActivityForResult(intent2, 5);
							}
						});
			             // 群成员管理
			             rlMemberManage.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								popupWindow.dismiss();
								Intent intent3 = new Intent(context, MemberManageActivity.class);
								startActivity(intent3);
							}
						});
			             // 解散群
			             rlDissolveGroup.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								 popupWindow.dismiss();
								 // Dissolving uses the same showPop flow as leaving; only the
								 // texts differ, and both post the same outgroup request.
								 showPop(GroupChatDetailsActivity.this,
							               "(解散该群后,聊天记录信息不复存在)",
							               "确定要解散该群吗?",
							               "解散成功!");
							}
						});
			             
				
			}
		});
		// Alpha 0 makes the title bar fully transparent at first; onScrollChanged raises the alpha
		// as the content scrolls.
		titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0,
				getResources().getColor(R.color.activity_purple)));
		
		// Runs after initView because it registers listeners on the views found there.
		setLisener();
	
	}
	/**
	 * 从网络下载数据
	 */
	private void loadData() {
		// Sends the group info request and then, without waiting for it, the member list request;
		// both replies arrive independently and either may come first.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		/**
		 * 获得群的信息详情
		 */
		System.out.println("gid===========>"+intent1.getStringExtra("gid"));
		paramsUtil.put("gid",intent1.getStringExtra("gid"));
		// GID is set here, at call time, not from the reply.
		GID = intent1.getStringExtra("gid");
		paramsUtil.put("mid", Contacts.mid);
		// 请求json串
		params.put("p", paramsUtil.getJsonStr());// 1、businesscode
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/group/groupinfo", params,
				new AjaxCallBack<String>(context) {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("群详情=============>"+t);
						try {
							JSONObject jo = new JSONObject(t);
							// A result of 1 marks success; any other value shows the server's
							// "msg" as a toast.
							if (1 == jo.getInt("result")) {
								JSONObject joData = jo.getJSONObject("data");
								System.out.println("joData==="+joData);
								String groupname = joData.getString("groupname");
								String grmark = joData.getString("grmark");
								GROUPNAME = groupname;
								String numuser = joData.getString("numuser");
								String groupphoto = joData.getString("groupphoto");
								GROUPPHOTO = groupphoto;
								String gnickname = joData.getString("gnickname");
								gid = joData.getString("gid");
								role = joData.getString("role");
								// The photo path is relative and is prefixed with the server root
								// before display.
								bitmaps.display(imgUserAvatar, "http://online.interface.example/" + groupphoto);// 显示图片
								tvSign.setText(gid);
								// Temporary count; the member list reply overwrites this text with
								// the size of the list it receives.
								tv_number.setText(numuser+"人");
								tvNickName.setText(gnickname);
								String easemobgid = joData.getString("easemobgid");
								EASEMOBGID = easemobgid;
								List<GroupsContacts> list2 = null;
								try {
									// Scans every stored group and refreshes only rows whose gid
									// equals the reply's gid, so a group that is not stored
									// locally is never inserted here.
									list2 = db.selector(GroupsContacts.class).findAll();
									for(int i=0;i<list2.size();i++){
										
										if(list2.get(i).getGid().equals(joData.getString("gid"))){
											//修改GroupsContacts表数据
											updateGroupInfoToGroupsContacts(joData);
										}
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								
								/**
								 * 判断GroupsContacts表role的值
								 */
								List<GroupsContacts> list;
								try {
									// The role is read from the local row just refreshed, so it
									// reflects the server's role only when that row exists.
									list = db.selector(GroupsContacts.class).where("gid", "=", gid).findAll();
									System.out.println("gid=========>"+gid);
									System.out.println("list==========>"+list);
									for(int i=0;i<list.size();i++){
										
										System.out.println("list.get()"+list.get(i));
										int role = list.get(i).getRole();
										//角色不为1时只显示群加成员菜单
										if(role != 1){
											titleBar.removeActionAt(0);//成员角色
											titleBar.addAction(new ImageAction(R.drawable.add_friends_selector) {
												
												@Override
												public void performAction(final View view) {
													//成员的分类列表（）
													@SuppressWarnings("static-access")
													final View popupView = getLayoutInflater().inflate(R.layout.popupwindow_group_details_not_role,null);
												    rlGroupAddFriends = (RelativeLayout) popupView.findViewById(R.id.rlGroupAddFriends);
												    popupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,
															LayoutParams.WRAP_CONTENT,true);
													popupWindow.setTouchable(true); 
										
											                popupWindow.getContentView().setFocusableInTouchMode(true);
										  	                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
											                popupWindow.getContentView().setFocusable(true); 
											                popupWindow.setOutsideTouchable(true);
											                popupWindow.showAsDropDown(view);
											                rlGroupAddFriends.setOnClickListener(new OnClickListener() {
															
															@Override
															public void onClick(View arg0) {
																popupWindow.dismiss();
																Intent intent = new Intent(context, GroupAddFriendsActivity.class);
																startActivity(intent);
															}
														});
												}
											});
										}
										
										
										System.out.println("role==================>"+role);
									}
									
								} catch (DbException e) {
									e.printStackTrace();
								}
								
							
							} else {
								ToastUtil.showToastbyString(context,
										jo.getString("msg"));
							}
	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A failed request changes nothing on screen.
						super.onFailure(t, errorNo, strMsg);
	
					}
				});
		//存储群id
		PreferencesUtil.putString(context, "group_mid",intent1.getStringExtra("gid") , "group_mid");
		
		groupMemberList( paramsUtil,  params, finalHttp);
	}
	
	/**
	 * 得到群成员的列表
	 */
	private void groupMemberList(	HttpParamsUtil paramsUtil,
			AjaxParams params, FinalHttp finalHttp	) {
		// Puts the same gid and mid again, overwriting the keys already set by the caller, then
		// rebuilds "p".
		paramsUtil.put("gid", intent1.getStringExtra("gid"));
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());// 1、businesscode
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/group/memberlist", params,
				new AjaxCallBack<String>(context) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						List<GroupMember> listGroupMember = new ArrayList<GroupMember>();
						try {
							JSONObject jo = new JSONObject(t);
							if (1 == jo.getInt("result")) {
								JSONObject	joData = jo.getJSONObject("data");
								// optString yields the raw JSON array text, which Gson turns into
								// GroupMember objects with the TypeToken below.
								String	list = joData.optString("list");
								System.out.println("list===="+list);
								Type listType = new TypeToken<List<GroupMember>>(){}.getType(); 
								Gson gson = new Gson();
								
								listGroupMember = gson.fromJson(list, listType);
								if(listGroupMember.size()!=0){
									adapter = new GroupMemberAdapter(listGroupMember, getApplicationContext());
									gvGroupNumber.setAdapter(adapter);
									// 群成员数量
									tv_number.setText(String.valueOf(listGroupMember.size()+"人"));
									GroupsContacts groupsContacts = new GroupsContacts();
									// Collects each member's mid and stores List.toString(), for
									// example "[12, 34]", as the group's member list.
									List<String> listMemberList = new ArrayList<String>();
									for(int i=0;i<listGroupMember.size();i++){
										String mid = listGroupMember.get(i).getMid();
										listMemberList.add(mid);
									}
									groupsContacts.setGroupMemberList(listMemberList.toString());
									//更新GroupsContacts表
									try {
										// Updates only the groupMemberList column of rows whose
										// gid equals the gid kept in preferences.
										DbUtil.update(db, groupsContacts,WhereBuilder.b("gid", "=", PreferencesUtil.getString(context, "group_mid","group_mid")),"groupMemberList");
									} catch (DbException e) {
										e.printStackTrace();
									}
									
									
								}else{
									// An empty list leaves the grid as it was and only shows a
									// toast.
									Toast.makeText(context, "没有群成员", Toast.LENGTH_LONG).show();
								}
								
								
								
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * 修改群信息后要修改GroupsContacts表
	 * @param joData
	 * @throws JSONException 
	 */
	private void updateGroupInfoToGroupsContacts(JSONObject joData) throws JSONException {
		// Builds a row from the info reply; a missing key throws JSONException, which stops the
		// rest of the caller's success handling.
		GroupsContacts groupsContacts = new GroupsContacts();
		groupsContacts.setDistrub(joData.getInt("nodisturb"));
		groupsContacts.setGid(joData.getString("gid"));
		groupsContacts.setGroupName(joData.getString("groupname"));
		// The member list column is left empty here; the member list reply writes its own value
		// into that column separately.
		groupsContacts.setGroupMemberList("");
		groupsContacts.setGroupRemark(joData.getString("grmark"));
		groupsContacts.setManJoin(joData.getInt("allowman"));
		groupsContacts.setNumuser(joData.getString("numuser"));
		groupsContacts.setEasemobgid(joData.getString("easemobgid"));
		groupsContacts.setPhoto(joData.getString("groupphoto"));
		groupsContacts.setRole(joData.getInt("role"));
		groupsContacts.setGtype(joData.getString("gtype"));
		groupsContacts.setTop(joData.getInt("top"));
		groupsContacts.setVerify(joData.getString("verify"));
		groupsContacts.setGnickname(joData.getString("gnickname"));
		groupsContacts.setSignstarttime(joData.getString("signstime"));
		groupsContacts.setSignendtime(joData.getString("signetime"));
		
		try {
			DbUtil.update(db, groupsContacts,WhereBuilder.b("gid", "=", joData.getString("gid")));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is told when this screen starts and stops; the calls in onResume and
		// onPause form a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the activity refreshes only the member list, using the gid kept in
		// preferences rather than the intent.
		if (Utils.isNetworkAvailable(context)) {
			FinalHttp finalHttp = AppManager.getFianlHttp();
			AjaxParams params = AppManager.getAjaxParams();
			HttpParamsUtil paramsUtil = new HttpParamsUtil();
			paramsUtil.put("gid", PreferencesUtil.getString(context, "group_mid","group_mid"));
			paramsUtil.put("mid", Contacts.mid);
			// 请求json串
			params.put("p", paramsUtil.getJsonStr());// 1、businesscode
			params.put("s", Contacts.session_id);
			groupMemberList(paramsUtil, params, finalHttp);
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}
	@Override
	public void initView() {
		// Taken first, since loadData, onClick and the title read the gid and group name from it.
		intent1 = getIntent();
		// Image loader used by loadData to show the group photo.
		bitmaps = FinalBitmap.create(context);// 初始bitmap
		rlBg = (LinearLayout) findViewById(R.id.rlBg);
		rlChatNote = (RelativeLayout) findViewById(R.id.rlChatNote);
		rl_notice = (RelativeLayout) findViewById(R.id.rl_notice);
		rlQrCode = (RelativeLayout) findViewById(R.id.rlQrCode);
		gvGroupNumber = (GridView) findViewById(R.id.gvGroupNumber);
		rlSetting = (RelativeLayout) findViewById(R.id.rlSetting);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		iv_signin = (ImageView) findViewById(R.id.iv_signin);
		btnExitGroup = (Button) findViewById(R.id.btnExitGroup);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		mScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		iv_file = (ImageView) findViewById(R.id.iv_file);
		myNickName = (RelativeLayout) findViewById(R.id.myNickName);
		btnSendMessage = (Button) findViewById(R.id.btnSendMessage);
	}

	@Override
	public void setLisener() {
		// Each view registered here is routed to the switch in onClick.
		imgUserAvatar.setOnClickListener(this);
		btnExitGroup.setOnClickListener(this);
		rlChatNote.setOnClickListener(this);
		iv_signin.setOnClickListener(this);
		tv_number.setOnClickListener(this);
		rl_notice.setOnClickListener(this);
		rlSetting.setOnClickListener(this);
		mScrollView.setScrollViewCallbacks(this);
		iv_file.setOnClickListener(this);
		rlQrCode.setOnClickListener(this);
		myNickName.setOnClickListener(this);
		btnSendMessage.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// One shared intent serves most branches; the nickname and send-message branches build
		// their own.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.imgUserAvatar:
			intent.setClass(context, GroupAvatarDetailsActivity.class);
			intent.putExtra("groupphoto", GROUPPHOTO);
			startActivity(intent);
			break;
		case R.id.btnExitGroup:
			// Role "1" gets the dissolve texts and any other role gets the leave texts; both send
			// the same request.
			if(role.equals("1")){
				   showPop(GroupChatDetailsActivity.this,
			               "(解散该群后,聊天记录信息不复存在)",
			               "确定要解散该群吗?",
			               "解散成功!");			
			}else{
				  showPop(GroupChatDetailsActivity.this,
			               "(退出该群后,聊天记录信息不复存在)",
			               "确定要退出该群吗?",
			               "退出成功!");			
			}
			
			break;
		case R.id.rlChatNote:
			intent.setClass(context, ChatNoteOneActivity.class);
			// Passes EASEMOBGID under the "gid" key, which is empty until group info has loaded.
			intent.putExtra("gid", EASEMOBGID);
			startActivity(intent);
			break;
		case R.id.iv_signin:
			intent.setClass(context, GroupSignInActivity.class);
			intent.putExtra("gid", intent1.getStringExtra("gid"));
			startActivity(intent);
			break;

		case R.id.tv_number:
			intent.setClass(context, GroupMemberListActivity.class);
			intent.putExtra("gid", intent1.getStringExtra("gid"));
			startActivity(intent);
			break;
		case R.id.rl_notice:
			intent.setClass(context, GroupNoticeActivity.class);
			intent.putExtra("gid", intent1.getStringExtra("gid"));
			startActivity(intent);
			break;
		case R.id.rlSetting:
			intent.setClass(context, GroupSettingsActivity.class);
			// Request code 4 returns "groupremark", shown in tvSign by onActivityResult.
			startActivityForResult(intent, 4);
			break;
		
		case R.id.iv_file:
			intent.setClass(context, GroupFileActivity.class);
			startActivity(intent);
			break;
			
		case R.id.rlQrCode:
			intent.setClass(context, GroupQrCodeDetailsActivity.class);

			startActivity(intent);
			
			break;
			
		case R.id.myNickName:
			// 群昵称
			Intent intent5 = new Intent(context,
					SettingsGroupNickNameActivity.class);
			intent5.putExtra("groupname", tvNickName.getText().toString());

			// Request code 6 returns "groupnickname", shown in tvNickName.
			startActivityForResult(intent5, 6);

			break;
		
		case R.id.rlGroupAddFriends:
			Toast.makeText(context, "群加成员", Toast.LENGTH_LONG).show();
			break;
		case R.id.btnSendMessage:
			Intent intent6 = new Intent(context, ChatActivity.class);
			intent6.putExtra("chatType", 2);
			intent6.putExtra("gid", intent1.getStringExtra("gid"));
			List<GroupsContacts> listGroupsContacts;
			try {
				// Finds the local row matching GID to get the chat-side id and group name; if no
				// row matches, no chat is opened and this screen stays.
				listGroupsContacts = db.selector(GroupsContacts.class).findAll();
				for(int i=0;i<listGroupsContacts.size();i++){
					if(GID.equals(listGroupsContacts.get(i).getGid())){
						
						String easemobgid = listGroupsContacts.get(i).getEasemobgid();
						intent6.putExtra("groupId", easemobgid);
						intent6.putExtra("groupname", listGroupsContacts.get(i).getGroupName());
						startActivity(intent6);
						// The details screen closes once the chat opens.
						finish();
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	  /**
	   * Shows a full-screen confirmation; OK sends the leave request and closes the window, while
	   * Cancel or a tap on the background only closes it.
	   */
	  public void showPop( Context context, String content,String title,final String showResult) {      //处理popWindow显示内容
	       View view = View.inflate( context, R.layout.popwindow_exit, null);
	      TextView tvContent=(TextView) view.findViewById(R.id.tvContentPop);
	       tvContent.setText(content);
	      TextView tvTitle=(TextView) view.findViewById(R.id.tv_title);
	      tvTitle.setText(title);
	       view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	           
	               
	            	 // The request is started on a new thread, and the window is dismissed right
	            	 // away without waiting for the reply.
	            	 new Thread(new Runnable() {

							@Override
							public void run() {
								
								 exitGroup();
							}
            	    	 
            	     }).start();
	                 popupWindows.dismiss();
		             popupWindows = null;
	         }

			private void exitGroup() {
				FinalHttp finalHttp = AppManager.getFianlHttp();
				AjaxParams params = AppManager.getAjaxParams();
				HttpParamsUtil paramsUtil = new HttpParamsUtil();
	            paramsUtil.put("mid", Contacts.mid);
	            // The gid comes from preferences, written by loadData.
	            paramsUtil.put("gid",PreferencesUtil.getString(context, "group_mid","group_mid"));
				params.put("p", paramsUtil.getJsonStr());// 1、businesscode
				params.put("s", Contacts.session_id);
				finalHttp.post("https://online.interface.example/group/outgroup", params,
						new AjaxCallBack<String>(context) {
							@Override
							public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out.println("删除的群=============>"+t);
								 try {
									JSONObject	jo = new JSONObject(t);
									// Success is tested by comparing the result as a string with
									// "1".
									if(jo.getString("result").equals("1")){
										List<GroupsConversationList> listConversation = null;
										try {
											// Finds conversations addressed to the group's
											// chat-side id; when some exist they are deleted and a
											// broadcast with action "topGroupChat" tells listeners
											// the data changed.
											listConversation = db.selector(GroupsConversationList.class).where("to", "=", EASEMOBGID).findAll();
											
											if(listConversation == null){
												System.out.println("相关群组没有会话");
											}else{
												
												db.delete(GroupsConversationList.class
													,WhereBuilder.b("to","=",EASEMOBGID));
												
												//数据变化跳转到会话页面不置顶
												Intent intent = new Intent();
												intent.putExtra("data", "topGroupChat");
												intent.setAction(flag);
												sendBroadcast(intent);//发送广播
											}
											// The local group row is deleted by GID whether or not
											// conversations were found; then a "groupToUpDatas"
											// broadcast, the result toast and finish follow.
											db.delete(GroupsContacts.class, WhereBuilder.b("gid", "=", GID));
											sendBroadcast(new Intent("groupToUpDatas").putExtra("data", "groupToUpDatas"));
											Debuger.showToastShort(GroupChatDetailsActivity.this , showResult);
											finish();
										} catch (DbException e) {
											e.printStackTrace();
										}
										
										
									}else{
										// A failure result keeps the activity open and shows the
										// server's message.
										Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_LONG).show();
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
	         });
	      view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 // Nulling the field after dismissal makes the next showPop create a new window.
	        	 popupWindows.dismiss();
	             popupWindows = null;
	         }
	      } );
	        //点击背景关闭对话框
	     view.findViewById(R.id.allPop).setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 popupWindows.dismiss();
	             popupWindows = null;
	         }
	      } );
	       //popwindow显示
	       if(popupWindows==null || (!popupWindows.isShowing())){
	    	   if(popupWindows!=null && (!popupWindows.isShowing())){
	                popupWindows.showAtLocation(view, Gravity.CENTER, 0, 0);
	               }else{
	                   // MATCH_PARENT in both directions makes the background view fill the
	                   // screen, so a tap anywhere outside the dialog box reaches the allPop
	                   // listener.
	                   popupWindows = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	                   popupWindows.setFocusable(true);
	                   popupWindows.setOutsideTouchable(true);
	                   popupWindows.setBackgroundDrawable(new BitmapDrawable());
	                   popupWindows.showAtLocation(view, Gravity.CENTER, 0, 0);
	                   popupWindows.update();
	               }
	       }
	   }

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		int baseColor = getResources().getColor(R.color.activity_purple);
		// Alpha grows linearly over 180 px of scroll: scrollY 90 gives 0.5, and 180 or more is
		// clamped to 1.
		float alpha = Math.min(1, (float) scrollY / (196 - 16));
		titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
	}

	/**
	 * Required by the scroll callback interface; no action is taken on touch down.
	 */
	@Override
	public void onDownMotionEvent() {
		
	}

	/**
	 * Required by the scroll callback interface; no action is taken when the touch ends.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 //删除存储群id的  group_mid.xml
		FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/group_mid.xml");
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results returned without data, such as a cancelled screen, change nothing.
		if (data == null) {
			return;
		}
		
		switch (requestCode) {
		case 4 : 
			
			// A null or empty remark keeps the current text.
			String etname = data.getStringExtra("groupremark");
			if(etname != null&&!etname.equals("")){
				tvSign.setText(etname);
			}

		
			
			break;
			
		case 5:
			String groupName = data.getStringExtra("groupName");
			try {
				// Checks every stored group, not only this one: if any row has an empty remark and
				// a non-empty groupName came back, tvSign shows that name.
				List<GroupsContacts> list = db.selector(GroupsContacts.class).findAll();
				for(int i=0;i<list.size();i++){
					String groupRemark = list.get(i).getGroupRemark();
					if(groupRemark == null||groupRemark.equals("")){
						if(groupName != null&&!groupName.equals("")){
							tvSign.setText(groupName);
						}
						
					}
				}
				
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
			
		case 6:
			String groupNickName = data.getStringExtra("groupnickname");
			// A null or empty nickname keeps the current text.
			if(groupNickName != null&&!groupNickName.equals("")){
				tvNickName.setText(groupNickName);
			}
			
			break;

		default:
			break;
		}
	}


}
