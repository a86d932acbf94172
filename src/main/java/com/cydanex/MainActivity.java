/*
 * Main tab screen of the chat app: it hosts four bottom tabs as fragments and keeps a local
 * database copy of the signed-in user's friends, groups and conversations in step with the server
 * and the chat SDK. At creation it registers SDK listeners and local broadcast receivers, then
 * chains two requests: the friend list and, once that succeeds, the group list. Each request fills
 * database tables and fires per-group member requests. Incoming chat and command broadcasts are
 * routed by chat type or action into conversation, stranger, group and secretary tables. Every
 * branch that chooses between a first insert and an update reads the User row's "0"/"1" first-time
 * flags. The same receivers then refresh the unread badges and broadcast refresh actions to other
 * screens. Listeners added in onCreate are removed in onDestroy.
 */
package com.cydanex;

import com.cydanex.utils.DbUtil;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.easemob.util.EMLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.api.AppConfig;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.circle.CitySelectActivity;
import com.cydanex.circle.ReleaseExerciseActivity;
import com.cydanex.circle.SelectExerciseActivity;
import com.cydanex.dialog.DialogLoadData;
import com.cydanex.entity.ChatMessageList;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.ConversationList;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.entity.GroupMember;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.entity.GroupsConversationList;
import com.cydanex.entity.MyFriendModel;
import com.cydanex.entity.MyGroupEntity;
import com.cydanex.entity.Secretary;
import com.cydanex.entity.StrangerContacts;
import com.cydanex.entity.StrangerConversationList;
import com.cydanex.entity.User;
import com.cydanex.fragment.BaseFragment;
import com.cydanex.fragment.ChatFragment;
import com.cydanex.fragment.CircleFragment;
import com.cydanex.fragment.ContactsFragment;
import com.cydanex.fragment.PersonalFragment;
import com.cydanex.fragment.chat.PersonalChat;
import com.cydanex.fragment.contacts.Friend;
import com.cydanex.fragment.contacts.MyGroup;
import com.cydanex.fragment.contacts.StarFriend;
import com.cydanex.group.GroupAvatarDetailsActivity;
import com.cydanex.group.NewGroupActivity;
import com.cydanex.utils.Constant;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Implements View.OnClickListener so that the four bottom-bar containers can share the single
 * onClick switch. That switch retitles the title bar and swaps the visible fragment.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult when the circle tab's left title text is
	 * tapped. onActivityResult matches on it to read back the chosen city.
	 */
	private static final int SELECT_CITY = 1;
	protected static final String TAG = "MainActivity";
	/**
	 * Bottom-bar tab containers plus two personal-tab layouts. llBeautyPersona is shown only on
	 * the personal tab, and llPersonalTitle gets its background image only there.
	 */
	private LinearLayout llChat, llContacts, llCircle, llPersonal,
			llPersonalTitle, llBeautyPersona;
	private ImageView ivChat, ivContacts, ivCircle, ivPerson;
	/**
	 * Each tab fragment is created once per activity instance. switchFragment adds it on first use
	 * and only hides or shows it later, so fragment state survives tab switches.
	 */
	private ChatFragment chatFragment = new ChatFragment();
	private ContactsFragment contactsFragment = new ContactsFragment();
	private CircleFragment circleFragment = new CircleFragment();
	private PersonalFragment personalFragment = new PersonalFragment();
	private PersonalChat personalChat = new PersonalChat();
	private MyGroup myGroup = new MyGroup();
	private StarFriend starFriend = new StarFriend();
	/**
	 * Used only to hand the first fragment to setCurFragment. Later switches track the visible
	 * fragment through the static Contacts.SAVEFRAFMENT instead.
	 */
	private Fragment curFragment = null;
	/**
	 * Set to true once either relogin dialog has been shown. It is written to the saved-state
	 * bundle and read in onResume.
	 */
	public boolean isConflict = false;
	private EMChatOptions chatOptions;

	/**
	 * Becomes true after the account-removed dialog is shown; the public getter lets other
	 * components check it.
	 */
	private boolean isCurrentAccountRemoved = false;
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}
	/**
	 * Photo path of the signed-in user, recorded by setPersonInfo and passed to the avatar detail
	 * screen when the avatar is tapped.
	 */
	private String ownPhoto;
	private ImageView imgUserAvatar;
	private TextView tvMid, tvNickName,unreadLabel, unreadContactsLable;
	private FinalBitmap bitmap;
	private PopupWindow popupWindow;
	/**
	 * Broadcast action strings. Each matching receiver also requires a "data" extra equal to the
	 * same text before it acts.
	 */
	private String flags = "userAvatar";
	private String flagUnreadCount = "unreadcount";
	private String plusInvisible = "plusinvisible";
	private String plusvisible = "plusvisible";
	private ReceiveUpDateUserAvatarBroadCast receiveUpDateUserAvatarBroadCast;
	private ReceiveUpDateUnreadcountBroadCast receiveUpDateUnreadcountBroadCast;
	private plusInvisibleBroadCast plusInvisibleBroadCast;
	private PlusvisibleBroadCast plusvisibleBroadCast;
	/**
	 * Shared by showConflictDialog and showConflictDialogs. An existing builder is reused, and it
	 * is set back to null when OK is pressed or the activity is destroyed.
	 */
	private AlertDialog.Builder conflictBuilder;
	private int currentTabIndex;
	private boolean isConflictDialogShow;
	private AlertDialog.Builder accountRemovedBuilder;
	private boolean isAccountRemovedDialogShow;
	private String circleCity;
	String name;
	/**
	 * Attached to the loading progress dialog, which is not cancelable. A back-key press dismisses
	 * it here, and returning false leaves the key event unconsumed.
	 */
	private android.content.DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dialog.dismiss();
			}
			return false;
		}
	};
	
	/**
	 * Declared but never assigned in this class.
	 */
	private DbManager.DaoConfig daoconfigs;
	
	/**
	 * Database handle taken from the application's DaoConfig when the activity object is
	 * constructed, before onCreate runs. Most reads and writes in this class go through it;
	 * createUserInfo opens its own handle instead.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	private ReceivePersonalChatMessageBroadCast receivePersonalChatMessageBroadCast;
	/**
	 * Action listened for by ReceivePersonalChatMessageBroadCast; the broadcast makes it recount
	 * the pending friend and group applications.
	 */
	private String flag = "unreadContacts";
	/**
	 * Loading dialog shown when the friend and group list requests start and dismissed when their
	 * responses arrive.
	 */
	private ProgressDialog dialog;
	private User user;
	/**
	 * Action sent by sendReciverToGroup so that group screens reload from the database.
	 */
	private String groupToUpData = "groupToUpDatas";
	/**
	 * Actions sent when conversation rows move between the stranger and personal tables, or when
	 * unread counts reset.
	 */
	private String strangerChatFlag = "strangerchat";
	private String unreadCountFlag = "unreadcount";
	/**
	 * Written by selectNoDisturbByFmid. It keeps its previous value between calls and starts at 0.
	 */
	private int NODISTURB;
	private NewMessageBroadcastReceiver msgReceiver;
	private GroupChangeListener groupChangeListener;
	private MyConnectionListener connectionListener;
	/**
	 * List parsed from the group list response; loadGroupContacts replaces it on every successful
	 * response.
	 */
	private List<MyGroupEntity> listMyGroupEntity;
	private String cityName;
	private DialogLoadData dialogLoadData;
	private String personalChatFlag = "personalchat";
	/**
	 * Actions sent so that friend lists and the circle fragment refresh after this activity
	 * changes their data.
	 */
	private String friendToUpData = "friendToUpDatas";
	private String circleReciver = "circleReciver";
	/**
	 * Sets up the views, then registers every listener and receiver. Only after that does it start
	 * the friend-then-group load and show the chat tab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initTitleBar("美聊", AppConfig.INVALID_INT, false);
		initView();
		// The launching intent may request a relogin dialog. "conflict" is checked first, so at
		// most one dialog opens here, and the *Show flags stop a repeat.
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		// 环信群组监听
		groupChangeListener =
				new GroupChangeListener() {
					// 用户被T出群组
					@Override
					public void onUserRemoved(String easemobgid,
							String groupName) {
						// Deletes local rows for the group the user was removed from and tells
						// group screens to reload.
						deleteGroupContactsToSQlite(easemobgid, groupName);

					}

					// 收到受邀请消息
					@Override
					public void onInvitationReceived(String easemobgid,
							String groupName, String inviter, String reason) {
						// Fetches the group's server details by its chat-group id and stores a new
						// local group row.
						saveGroupContactsToSQlite(groupName, easemobgid);
					}

					// 拒绝邀请
					@Override
					public void onInvitationDeclined(String groupId,
							String invitee, String reason) {
					}

					@Override
					public void onInvitationAccpted(String groupId,
							String inviter, String reason) {
						// 接受邀请时接收到的消息
					}

					// 群被解散
					@Override
					public void onGroupDestroy(String easemobgid, String groupName) {
						// Looks up the server gid for the destroyed group's chat id. If several
						// rows match, the last row's gid is used for the delete. The group refresh
						// broadcast goes out only after the delete returns without a DbException.
						String gid = null;
						List<GroupsContacts> list = null;
						try {
							list = db.selector(GroupsContacts.class).where("easemobgid", "=", easemobgid).findAll();
						} catch (DbException e) {
							e.printStackTrace();
						}
						for (int i = 0; list != null && i < list.size(); i++) {
							gid = list.get(i).getGid();
						}
						try {
							db.delete(GroupsContacts.class,WhereBuilder.b("gid", "=", gid));
							sendReciverToGroup();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					// 收到加群申请通知
					@Override
					public void onApplicationReceived(String groupId,
							String groupName, String applyer, String reason) {
					}

					// 加群申请被接受
					@Override
					public void onApplicationAccept(String groupId,
							String groupName, String accepter) {

					}

					// 加群申请被拒绝
					@Override
					public void onApplicationDeclined(String groupId,
							String groupName, String decliner, String reason) {

					}

				};
		// Registered here and removed in onDestroy. Each callback runs the database or network
		// work described in the listener above.
		EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);

		// Priority 3 on an ordered broadcast lets this receiver run before lower-priority ones.
		// Its group-chat branch then calls abortBroadcast to stop further delivery.
		msgReceiver = new NewMessageBroadcastReceiver();// 注册消息监听广播
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		// Tells the chat SDK the app is initialized after the new-message receiver is registered,
		// so messages it delivers have a receiver waiting.
		EMChat.getInstance().setAppInited();

		// 透传消息BroadcastReceiver
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getCmdMessageBroadcastAction());
		// The command-message receiver uses the same priority and aborts every command broadcast
		// it receives.
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);

		connectionListener = new MyConnectionListener();
		// The connection listener turns specific disconnect codes into relogin dialogs; it is
		// removed in onDestroy.
		EMChatManager.getInstance().addConnectionListener(
				connectionListener);// 注册一个监听连接状态的listener
		EMChat.getInstance().setAppInited();

		// 用来接收联系人未读通知广播，更新未读申请数
		receivePersonalChatMessageBroadCast = new ReceivePersonalChatMessageBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(flag);
		registerReceiver(receivePersonalChatMessageBroadCast, filter);

		// 用来更新用户头像
		receiveUpDateUserAvatarBroadCast = new ReceiveUpDateUserAvatarBroadCast();
		IntentFilter filters = new IntentFilter();
		filters.addAction(flags);
		registerReceiver(receiveUpDateUserAvatarBroadCast, filters);

		// 用来更新未读消息数
		receiveUpDateUnreadcountBroadCast = new ReceiveUpDateUnreadcountBroadCast();
		IntentFilter filterUnreadcount = new IntentFilter();
		filterUnreadcount.addAction(flagUnreadCount);
		registerReceiver(receiveUpDateUnreadcountBroadCast, filterUnreadcount);

		// 当“+”消失
		plusInvisibleBroadCast = new plusInvisibleBroadCast();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(plusInvisible);
		registerReceiver(plusInvisibleBroadCast, filter1);

		// 当“+”出现
		plusvisibleBroadCast = new PlusvisibleBroadCast();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(plusvisible);
		registerReceiver(plusvisibleBroadCast, filter2);
		// Not cancelable, so only a response callback or the back key (through onKeyListener)
		// closes it.
		dialog = new ProgressDialog(context);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载用户信息,请稍后.....");
		dialog.setCancelable(false);
		dialog.setOnKeyListener(onKeyListener);

		// Starts the friend list request. Its success callback starts loadGroupContacts, so groups
		// load only after a successful friend response.
		loadFriendsContacts();

		// 先显示聊天
		curFragment = chatFragment;
		setCurFragment();
		Log.e(TAG, "onCreate");
		// Fetches the user's grade. The circle tab reads that grade to decide whether to offer the
		// release button.
		upDataUserInfo();
	}

	/**
	 * 删除SQLite里面被T出的环信群的群信息
	 * 
	 * @param easemobgid
	 * @param groupName
	 */
	protected void deleteGroupContactsToSQlite(String easemobgid,
			String groupName) {
		// Finds every local row for the chat group id and deletes rows whose gid matches and whose
		// name equals groupName; rows stored under another name stay. The refresh broadcast goes
		// out whenever the query returns a list, even if nothing was deleted.
		try {
			List<GroupsContacts> listGroupsContacts = db
					.selector(GroupsContacts.class).where("easemobgid", "=", easemobgid)
					.findAll();
			if (listGroupsContacts != null) {
				for (int i = 0; i < listGroupsContacts.size(); i++) {
					String gid = listGroupsContacts.get(i).getGid();
					db.delete(GroupsContacts.class,WhereBuilder.b("gid", "=", gid).and("groupName", "=", groupName));
				}
				sendReciverToGroup();
				
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the member id and session id from the "userInfo" preferences as the "p" JSON and "s"
	 * parameters. On a result of 1, the returned groups are stored locally and each group's member
	 * data is cached.
	 */
	private void loadGroupContacts() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", PreferencesUtil.getString(
				this.getApplicationContext(), "mid", "userInfo"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", PreferencesUtil.getString(
				this.getApplicationContext(), "sessionId", "userInfo"));
		finalHttp.post(
				"https://api.server.example/group/mygrouplist",
				params, new AjaxCallBack<String>(
						MainActivity.this.getApplicationContext()) {

					@Override
					public void onStart() {
						super.onStart();
						// Shows the shared loading dialog; the success callback dismisses it for
						// any result value.
						dialog.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("群列表================>" + t);
						listMyGroupEntity = new ArrayList<>();
						try {
							JSONObject jo = new JSONObject(t);
							// A result of 1 means success. Any other value only dismisses the
							// dialog, with no message shown.
							if (1 == jo.getInt("result")) {
								dialog.dismiss();
								JSONObject joData = jo.getJSONObject("data");
								System.out
										.println("data============================>"
												+ joData);
								// The "list" field is read as a raw JSON string and turned into
								// MyGroupEntity objects by Gson through a TypeToken.
								String list = joData.optString("list");
								Type listType = new TypeToken<List<MyGroupEntity>>() {
								}.getType();
								Gson gson = new Gson();
								listMyGroupEntity = gson.fromJson(list, listType);
								for (int i = 0; i < listMyGroupEntity.size(); i++) {
									String groupname = listMyGroupEntity.get(i)
											.getGroupname();
								
								}
								// Runs only when at least one group came back. For each User row,
								// an isFirstGroup of "0" means groups were never stored: the flag
								// is set to "1" and rows are inserted. Otherwise the table is
								// cleared and rebuilt.
								if (listMyGroupEntity.size() != 0) {
									try {
										List<User> listUserInfo = db.selector(User.class).findAll();
										for (int i = 0; i < listUserInfo.size(); i++) {
											String isFirstGroup = listUserInfo.get(i).getIsFirstGroup();
											if (isFirstGroup.equals("0")) {
												User user = new User();
												user.setIsFirstGroup("1");
												// Writes only the isfirstgroup column of the User
												// row with id 1, so later calls take the rebuild
												// branch.
												DbUtil.update(db, user,	WhereBuilder.b("id", "=", 1),"isfirstgroup");// 设置是首次登陆联系人
												for (int j = 0; j < listMyGroupEntity.size(); j++) {
													// Each gid triggers two groupinfo requests, and each
													// of those chains one memberlist request. Three
													// groups therefore produce twelve requests in flight
													// at once.
													saveAllGroupMemberPhotoToshare(listMyGroupEntity.get(j).getGid());
													saveAllGroupMemberNickNameToshare(listMyGroupEntity.get(j).getGid());
												}
												buildGroupContacts(listMyGroupEntity);
											} else {
												for (int j = 0; j < listMyGroupEntity.size(); j++) {
													saveAllGroupMemberPhotoToshare(listMyGroupEntity.get(j).getGid());
													saveAllGroupMemberNickNameToshare(listMyGroupEntity.get(j).getGid());
												}
												UpDateSQlites(listMyGroupEntity);
											}
										}
									} catch (DbException e) {
										e.printStackTrace();
									}

								}
							} else {
								dialog.dismiss();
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
	 * 保存群聊成员昵称到share
	 * 
	 * @param gid
	 */
	private void saveAllGroupMemberNickNameToshare(final String gid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", gid);
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.server.example/group/groupinfo",
						params, new AjaxCallBack<String>(
								MainActivity.this.getApplicationContext()) {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out
										.println("通过群id搜索群组详情==============>" + t);
								try {
									JSONObject jo = new JSONObject(t);
									// Only a "1" result continues to the member request; other
									// results are ignored without a message.
									if (jo.getString("result").equals("1")) {
										String easemobgid = jo.getJSONObject(
												"data").getString("easemobgid");
										saveAllGroupMemberNickNamesToshare(gid,
												easemobgid);
									} else {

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
	 * Caches one display name per member in a preference file named after the chat-group id plus
	 * "groupMemberNickName", keyed by member mid. Other screens can then label group messages
	 * without a query.
	 */
	private void saveAllGroupMemberNickNamesToshare(final String gid,
			final String easemobgid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", gid);
		paramsUtil.put("mid",
				PreferencesUtil.getString(context, "mid", "userInfo"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s",
				PreferencesUtil.getString(context, "sessionId", "userInfo"));
		finalHttp
				.post("https://api.server.example/group/memberlist",
						params, new AjaxCallBack<String>(
								MainActivity.context) {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out.println("群成员===========>" + t);
								List<GroupMember> data = new ArrayList<>();
								try {
									JSONObject jo = new JSONObject(t);
									if (1 == jo.getInt("result")) {
										String list = jo.getJSONObject("data")
												.optString("list");
										System.out.println("群成员列表====" + list);
										Type listType = new TypeToken<List<GroupMember>>() {
										}.getType();
										Gson gson = new Gson();
										List<GroupMember> listGroupMember = gson
												.fromJson(list, listType);
										for (int i = 0; i < listGroupMember
												.size(); i++) {
											// A member's group nickname is stored when it is
											// non-empty; otherwise the account nickname is used.
											// For example, a gnickname of "" and a nickname of
											// "Ann" stores "Ann".
											if (!listGroupMember.get(i)
													.getGnickname().equals("")
													&& !listGroupMember.get(i)
															.getGnickname()
															.equals(null)) {
												PreferencesUtil.putString(
														MainActivity.context,
														listGroupMember.get(i)
																.getMid(),
														listGroupMember.get(i)
																.getGnickname(),
														easemobgid
																+ "groupMemberNickName");
											} else {
												PreferencesUtil.putString(
														MainActivity.context,
														listGroupMember.get(i)
																.getMid(),
														listGroupMember.get(i)
																.getNickname(),
														easemobgid
																+ "groupMemberNickName");
											}

										}
									} else {

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * Mirrors saveAllGroupMemberNickNameToshare: it resolves the chat-group id from the gid, then
	 * caches member photos.
	 */
	private void saveAllGroupMemberPhotoToshare(final String gid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", gid);
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.server.example/group/groupinfo",
						params, new AjaxCallBack<String>(
								MainActivity.this.getApplicationContext()) {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out
										.println("通过群id搜索群组详情==============>" + t);
								try {
									JSONObject jo = new JSONObject(t);
									if (jo.getString("result").equals("1")) {
										String easemobgid = jo.getJSONObject(
												"data").getString("easemobgid");
										saveAllGroupMemberPhotosToshare(gid,
												easemobgid);
									} else {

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

	// 保存群成员头像到share
	private void saveAllGroupMemberPhotosToshare(final String gid,
			final String easemobgid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", gid);
		paramsUtil.put("mid",
				PreferencesUtil.getString(context, "mid", "userInfo"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s",
				PreferencesUtil.getString(context, "sessionId", "userInfo"));
		finalHttp
				.post("https://api.server.example/group/memberlist",
						params, new AjaxCallBack<String>(
								MainActivity.context) {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out.println("群成员===========>" + t);
								List<GroupMember> data = new ArrayList<>();
								try {
									JSONObject jo = new JSONObject(t);
									if (1 == jo.getInt("result")) {
										String list = jo.getJSONObject("data")
												.optString("list");
										System.out.println("群成员列表====" + list);
										Type listType = new TypeToken<List<GroupMember>>() {
										}.getType();
										Gson gson = new Gson();
										List<GroupMember> listGroupMember = gson
												.fromJson(list, listType);
										for (int i = 0; i < listGroupMember
												.size(); i++) {
											PreferencesUtil
													.putString(
															MainActivity.context,
															listGroupMember.get(i)
																	.getMid(),
															listGroupMember.get(i)
																	.getPhoto(),
															easemobgid
																	+ "groupMemberPhoto");
										}
									} else {

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * Rebuild path: clears the whole GroupsContacts table and inserts one row per server group. A
	 * failed delete is only logged, and the inserts still run.
	 */
	private void UpDateSQlites(List<MyGroupEntity> listMyGroupEntity2) {
		try {
			db.delete(GroupsContacts.class);
		} catch (DbException e) {
			e.printStackTrace();
		}// 将群表清空
		for (int j = 0; j < listMyGroupEntity2.size(); j++) {
			GroupsContacts groupsContacts = new GroupsContacts();
			groupsContacts.setDistrub(listMyGroupEntity2.get(j).getNodisturb());
			groupsContacts.setGid(listMyGroupEntity2.get(j).getGid());
			groupsContacts.setGroupName(listMyGroupEntity2.get(j).getGroupname());
			// Member list, member count and group nickname are not in the list response, so they
			// start empty and manJoin starts at 0.
			groupsContacts.setGroupMemberList("");
			groupsContacts.setGroupRemark(listMyGroupEntity2.get(j).getGrmark());
			groupsContacts.setManJoin(0);
			groupsContacts.setNumuser("");
			groupsContacts.setEasemobgid(listMyGroupEntity2.get(j).getEasemobgid());
			groupsContacts.setPhoto(listMyGroupEntity2.get(j).getGroupphoto());
			groupsContacts.setRole(listMyGroupEntity2.get(j).getRole());
			groupsContacts.setGtype(listMyGroupEntity2.get(j).getGtype());
			groupsContacts.setTop(listMyGroupEntity2.get(j).getTop());
			groupsContacts.setVerify(listMyGroupEntity2.get(j).getVerify());
			groupsContacts.setGnickname("");
			// Each row is saved separately. A failure is logged and the loop continues, so the
			// table can end up partly filled.
			try {
				db.save(groupsContacts);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建群信息
	 * 
	 * @param listMyGroupEntity
	 * 
	 */
	private void buildGroupContacts(List<MyGroupEntity> listMyGroupEntity) {
		System.out.println("listMyGroupEntity========" + listMyGroupEntity);
		for (int j = 0; j < listMyGroupEntity.size(); j++) {
			GroupsContacts groupsContacts = new GroupsContacts();
			groupsContacts
					.setDistrub(listMyGroupEntity.get(j).getNodisturb());
			groupsContacts.setGid(listMyGroupEntity.get(j).getGid());
			groupsContacts.setGroupName(listMyGroupEntity.get(j).getGroupname());
			groupsContacts.setGroupMemberList("");
			groupsContacts.setGroupRemark(listMyGroupEntity.get(j).getGrmark());
			groupsContacts.setManJoin(0);
			groupsContacts.setNumuser("");
			groupsContacts.setEasemobgid(listMyGroupEntity.get(j)
					.getEasemobgid());
			groupsContacts
					.setPhoto(listMyGroupEntity.get(j).getGroupphoto());
			groupsContacts.setRole(listMyGroupEntity.get(j).getRole());
			groupsContacts.setGtype(listMyGroupEntity.get(j).getGtype());
			groupsContacts.setTop(listMyGroupEntity.get(j).getTop());
			groupsContacts.setVerify(listMyGroupEntity.get(j).getVerify());
			groupsContacts.setGnickname("");
			// This call replaces the server verify value set just above, so rows stored on this
			// path hold an empty verify. UpDateSQlites keeps the server value.
			groupsContacts.setVerify("");
			try {
				db.save(groupsContacts);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts the member id and session from the static Contacts fields. A successful response
	 * updates the local friend table and then starts the group load; a "please log in" message
	 * opens the relogin dialog.
	 */
	private void loadFriendsContacts() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.server.example/account/Friends/friendList",
						params, new AjaxCallBack<String>(
								MainActivity.this.getApplicationContext()) {

							@Override
							public void onStart() {
								super.onStart();
								// Shows the shared loading dialog. The group request shows it
								// again once the friend response arrives.
								dialog.show();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Debuger.log_w("MainActivity","t=" + t);
								System.out.println("刚进来的好友列表=========>" + t);
								try {
									JSONObject jsonObject = new JSONObject(t);
									if (1 == jsonObject.getInt("result")) {
										dialog.dismiss();
										List<MyFriendModel> data = new ArrayList<>();
										String list = jsonObject.getJSONObject(
												"data").optString("list");
										Type listType = new TypeToken<List<MyFriendModel>>() {
										}.getType();
										Gson gson = new Gson();
										List<MyFriendModel> mSortList = gson.fromJson(list,
												listType);

										// An empty or missing friend list skips the database work.
										// loadGroupContacts still runs afterwards.
										if (mSortList != null
												&& mSortList.size() != 0) {
											try {
												System.out.println("db============>"+ db);
												List<User> listUserInfo = db.selector(User.class).findAll();
												// No User table content means no local profile
												// exists, so the user is asked to log in again.
												if (listUserInfo == null) {
													System.out.println("拿出来的是空");
													showConflictDialogs();	
												} else { 
													for (int i = 0; i < listUserInfo.size(); i++) {
														String isFirstAddFriends = listUserInfo.get(i).getIsFirstAddFriends();
														// An isFirstAddFriends of "0" sets the flag and
														// inserts rows directly. Any other value clears the
														// friend table and inserts again.
														if (isFirstAddFriends.equals("0")) {
															User user = new User();
															user.setIsFirstAddFriends("1");
															DbUtil.update(db, user,	WhereBuilder.b("id", "=", 1),"isfirstaddfriends");// 设置是首次登陆联系人
															buildFriendContacts(mSortList);
														} else {
															UpDateSQlite(mSortList);
														}
													}
												}
												
											} catch (DbException e) {
												e.printStackTrace();
											}
										} else {
											System.out.println("好友列表为空");
										}

										// Chained here so that the group request starts only after
										// a result-1 friend response.
										loadGroupContacts();
									} else {
										dialog.dismiss();
										ToastUtil.showToastbyString(MainActivity.context,jsonObject.getString("msg"));
										
										// Compares the server's message text with the
										// login-required string, so a change in that wording stops
										// the relogin prompt.
										if (jsonObject.getString("msg").equals("请先登陆")) {
											showConflictDialogs();
										}
										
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
	 * 登入后创建用户信息以及好友列表
	 * 
	 * @param mSortList
	 */
	private void createUserInfo(final List<MyFriendModel> mSortList) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid",
				PreferencesUtil.getString(context, "mid", "userInfo"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s",
				PreferencesUtil.getString(context, "sessionId", "userInfo"));
		finalHttp.post(
				"https://api.server.example/account/User/getUserInfo",
				params, new AjaxCallBack<String>(MainActivity.context) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w("GET_USER_MESSAGE", "onStart");
						// Shows the shared loading dialog; a result of 1 or any other result
						// dismisses it, but a network failure only logs.
						dialog.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("GET_USER_MESSAGE", "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (1 == jsonObject.getInt("result")) {
								dialog.dismiss();
								JSONObject dataJO = jsonObject
										.getJSONObject("data");
								CydaNexApplication.getInstance().getDaoConfig()
										.setDbName(PreferencesUtil.getString(MainActivity.context, "mid", "userInfo")+".db")
										.setDbVersion(1).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
													@Override
													public void onUpgrade(
															DbManager arg0,
															int arg1, int arg2) {
													}
												});
								// A separate handle on the per-user database. The flag update and
								// the friend inserts below still go through the db field.
								DbManager db1 = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
								User user = new User();
								user.setMid(dataJO.getString("mid"));
								user.setProvince(dataJO.getString("province"));
								user.setCity(dataJO.getString("city"));
								user.setCounty(dataJO.getString("county"));
								user.setNickname(dataJO.getString("nickname"));
								user.setPhoto(dataJO.getString("photo"));
								user.setSex(dataJO.getString("sex"));
								user.setCountry(dataJO.getString("country"));
								user.setPhone(dataJO.getString("phone"));
								user.setSign(dataJO.getString("sign"));
								user.setVerify(dataJO.getString("verify"));
								user.setVoice(dataJO.getString("voice"));
								user.setShock(dataJO.getString("shock"));
								user.setDisturb(dataJO.getString("disturb"));
								user.setGrade(dataJO.getString("grade"));
								user.setDisturbstime(dataJO.getString("disturbstime"));
								// Every first-time flag starts at "0", so the first event of each
								// kind takes that event's insert branch.
								user.setIsFirstChat("0");
								user.setIsFirstAddFriends("0");
								user.setIsFirstGroup("0");
								user.setIsFirstGroupchat("0");
								user.setIsFirstStrangerchat("0");
								try {
									// Marks the stored login as active in the "isExitLogin"
									// preference file; the relogin paths delete that file.
									PreferencesUtil.putString(MainActivity.context, "isExitLogin", "yes", "isExitLogin");
									db1.save(user);
								} catch (DbException e) {
									e.printStackTrace();
								}
								try {
									List<User> listUserInfo1 = db1.selector(User.class).findAll();
									for (int i = 0; i < listUserInfo1.size(); i++) {
										String isFirstAddFriends1 = listUserInfo1.get(i).getIsFirstAddFriends();
										// With the flag just saved as "0", this branch sets it to
										// "1" on the db field and inserts the friends. The else
										// branch covers a User row that was already flagged.
										if (isFirstAddFriends1.equals("0")) {
											User user1 = new User();
											user1.setIsFirstAddFriends("1");
											DbUtil.update(db, user1, WhereBuilder.b("id", "=", 1), "isfirstaddfriends");
											buildFriendContacts(mSortList);
										} else {
											UpDateSQlite(mSortList);
										}
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							} else {
								dialog.dismiss();
								ToastUtil.showToastbyString(MainActivity.context,jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w("login", "onFailure" + strMsg + errorNo);
					}
				});
	}

	/**
	 * 更新用户grade
	 */
	
	private String grade ;
	
	/**
	 * Requests the profile only to store its "grade" in the "userGrade" preference file and in the
	 * grade field. Other profile fields are ignored here.
	 */
	public void upDataUserInfo() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post(
				"https://api.server.example/account/User/getUserInfo",
				params, new AjaxCallBack<String>(MainActivity.this) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("registToNet", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("registToNet", "onSuccess" + t);
						System.out.println("t=============>" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (1 == jsonObject.getInt("result")) {
								JSONObject joData = jsonObject
										.getJSONObject("data");
								 grade = joData.getString("grade");
								PreferencesUtil.putString(
												MainActivity.context,
												"userGrade",grade,
												"userGrade");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w("registToNet", "onFailure" + strMsg + errorNo);
					}
				});
	}

	/**
	 * Friend rebuild: clears FriendsContacts and inserts the whole list again, so entries deleted
	 * on the server disappear locally.
	 */
	private void UpDateSQlite(List<MyFriendModel> listMyGroupEntity) {
		try {
			db.delete(FriendsContacts.class);
		} catch (DbException e) {
			e.printStackTrace();
		}// 将联系人表清空
		buildFriendContacts(listMyGroupEntity);
	}
	
	/**
	 * Runs only when no user.db file exists at the app's database path. It then points DaoConfig
	 * at "user.db" and saves a copy of user2 with all first-time flags at "0" through the db
	 * field.
	 */
	protected void updataSQLite(final User user2) {
		if (!FileUtil.isFileExists("data/data/com.cydanex/databases/user.db")) {
			CydaNexApplication.getInstance().getDaoConfig().setDbName("user.db").setDbVersion(1)
					.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
								@Override
								public void onUpgrade(DbManager arg0,int arg1, int arg2) {
								}
							});
			System.out.println("daoConfig==============>"+CydaNexApplication.getInstance().getDaoConfig());
			User user = new User();
			user.setMid(user2.getMid());
			user.setProvince(user2.getProvince());
			user.setCity(user2.getCity());
			user.setCounty(user2.getCounty());
			user.setNickname(user2.getNickname());
			user.setPhoto(user2.getPhoto());
			user.setSex(user2.getSex());
			user.setCountry(user2.getCountry());
			user.setPhone(user2.getPhone());
			user.setSign(user2.getSign());
			user.setVerify(user2.getVerify());
			user.setVoice(user2.getVoice());
			user.setGrade(user2.getGrade());
			user.setShock(user2.getShock());
			user.setDisturb(user2.getDisturb());
			user.setDisturbstime(user2.getDisturbstime());
			user.setIsFirstChat("0");
			user.setIsFirstAddFriends("0");
			user.setIsFirstGroup("0");
			user.setIsFirstGroupchat("0");
			user.setIsFirstStrangerchat("0");
			try {
				db.save(user);
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 创建好友信息
	 * 
	 * @param listMyGroupEntity
	 */
	private void buildFriendContacts(
			List<MyFriendModel> listMyGroupEntity) {
		for (int j = 0; j < listMyGroupEntity.size(); j++) {
			FriendsContacts friendsContacts = new FriendsContacts();
			friendsContacts.setFmid(listMyGroupEntity.get(j).getMid());
			friendsContacts.setBlackList("0");
			friendsContacts.setCity("");
			friendsContacts.setCounty("");
			friendsContacts.setNodisturb(listMyGroupEntity.get(j)
					.getNodisturb());
			friendsContacts.setGrade("");
			friendsContacts.setNickname(listMyGroupEntity.get(j)
					.getNickname());
			friendsContacts.setPhoto(listMyGroupEntity.get(j).getPhoto());
			friendsContacts.setProvince("");
			friendsContacts.setRmark(listMyGroupEntity.get(j).getRmark());
			friendsContacts.setSign("");
			friendsContacts.setStarFriend(listMyGroupEntity.get(j).getStar());
			friendsContacts.setTop(listMyGroupEntity.get(j).getTop());
			try {
				db.save(friendsContacts);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存新加的群信息到SQlite
	 * 
	 * @param easemobgid
	 */
	private void saveGroupContactsToSQlite(final String groupname,
			final String easemobgid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("easemobgid", easemobgid);
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.server.example/group/groupinfobyhx",
						params, new AjaxCallBack<String>(
								MainActivity.this.getApplicationContext()) {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out
										.println("通过环信群id搜索群组==============>" + t);

								try {
									JSONObject jo = new JSONObject(t);
									if (jo.getString("result").equals("1")) {
										JSONObject joData = jo
												.getJSONObject("data");
										try {
											List<User> listUserInfo = db
													.selector(User.class)
													.findAll();
											for (int i = 0; i < listUserInfo
													.size(); i++) {
												String isFirstGroup = listUserInfo
														.get(i)
														.getIsFirstGroup();
												// Work happens only when the returned easemobgid
												// equals the requested one. The first stored group
												// also flips isFirstGroup to "1".
												if (isFirstGroup.equals("0")) {
													if (joData.getString(
															"easemobgid")
															.equals(easemobgid)) {
														User user = new User();
														user.setIsFirstGroup("1");
														DbUtil.update(db, user,
																WhereBuilder
																		.b("id",
																				"=",
																				1),
																"isfirstgroup");// 设置是首次登陆联系人
														saveGroupMemberPhotoToshare(
																joData.getString("gid"),
																easemobgid);
														saveGroupMemberNickNameToshare(
																joData.getString("gid"),
																easemobgid);
														buildGroupContacts(joData);
														ToastUtil
																.showToastbyString(
																		getApplicationContext(),
																		"您已加入:"
																				+ groupname);
													}

												} else {
													if (joData.getString(
															"easemobgid")
															.equals(easemobgid)) {
														saveGroupMemberPhotoToshare(
																joData.getString("gid"),
																easemobgid);
														saveGroupMemberNickNameToshare(
																joData.getString("gid"),
																easemobgid);
														// This overload inserts a single row and does not
														// clear the table, unlike the list overload of the
														// same name.
														UpDateSQlite(joData);
														ToastUtil
																.showToastbyString(
																		getApplicationContext(),
																		"您已加入:"
																				+ groupname);
													}

												}
												// Sent once for each User row, after that row's
												// branch, whether or not the easemobgid check
												// matched.
												sendReciverToGroup();
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
									} else {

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
	 * Same caching as saveAllGroupMemberNickNamesToshare, but the caller already has both ids, so
	 * no groupinfo request is needed.
	 */
	protected void saveGroupMemberNickNameToshare(String gid,
			final String easemobgid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", gid);
		paramsUtil.put("mid",
				PreferencesUtil.getString(context, "mid", "userInfo"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s",
				PreferencesUtil.getString(context, "sessionId", "userInfo"));
		finalHttp
				.post("https://api.server.example/group/memberlist",
						params, new AjaxCallBack<String>(
								MainActivity.context) {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out.println("群成员===========>" + t);
								List<GroupMember> data = new ArrayList<>();
								try {
									JSONObject jo = new JSONObject(t);
									if (1 == jo.getInt("result")) {
										String list = jo.getJSONObject("data")
												.optString("list");
										System.out.println("群成员列表====" + list);
										Type listType = new TypeToken<List<GroupMember>>() {
										}.getType();
										Gson gson = new Gson();
										List<GroupMember> listGroupMember = gson
												.fromJson(list, listType);
										for (int i = 0; i < listGroupMember
												.size(); i++) {
											if (!listGroupMember.get(i)
													.getGnickname().equals("")
													&& !listGroupMember.get(i)
															.getGnickname()
															.equals(null)) {
												PreferencesUtil.putString(
														MainActivity.context,
														listGroupMember.get(i)
																.getMid(),
														listGroupMember.get(i)
																.getGnickname(),
														easemobgid
																+ "groupMemberNickName");
											} else {
												PreferencesUtil.putString(
														MainActivity.context,
														listGroupMember.get(i)
																.getMid(),
														listGroupMember.get(i)
																.getNickname(),
														easemobgid
																+ "groupMemberNickName");
											}

										}
									} else {

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * Photo counterpart of saveGroupMemberNickNameToshare, writing to the easemobgid plus
	 * "groupMemberPhoto" preference file.
	 */
	private void saveGroupMemberPhotoToshare(final String gid,
			final String easemobgid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", gid);
		paramsUtil.put("mid",
				PreferencesUtil.getString(context, "mid", "userInfo"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s",
				PreferencesUtil.getString(context, "sessionId", "userInfo"));
		finalHttp
				.post("https://api.server.example/group/memberlist",
						params, new AjaxCallBack<String>(
								MainActivity.context) {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out.println("群成员===========>" + t);
								List<GroupMember> data = new ArrayList<>();
								try {
									JSONObject jo = new JSONObject(t);
									if (1 == jo.getInt("result")) {
										String list = jo.getJSONObject("data")
												.optString("list");
										System.out.println("群成员列表====" + list);
										Type listType = new TypeToken<List<GroupMember>>() {
										}.getType();
										Gson gson = new Gson();
										List<GroupMember> listGroupMember = gson
												.fromJson(list, listType);
										for (int i = 0; i < listGroupMember
												.size(); i++) {
											PreferencesUtil
													.putString(
															MainActivity.context,
															listGroupMember.get(i)
																	.getMid(),
															listGroupMember.get(i)
																	.getPhoto(),
															easemobgid
																	+ "groupMemberPhoto");
										}
									} else {

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}

	
	/**
	 *通知群刷新数据
	 */
	protected void sendReciverToGroup() {
		// Receivers check the "data" extra as well as the action, so both carry the same text.
		Intent intent = new Intent();
		intent.putExtra("data", "groupToUpDatas");
		intent.setAction(groupToUpData);
		sendBroadcast(intent);
	}

	/**
	 * Builds a row from the groupinfo response. getInt and getString throw JSONException on a
	 * missing key, which the caller catches, so no row is saved for such a response.
	 */
	private void UpDateSQlite(JSONObject joData) throws JSONException {
		GroupsContacts groupsContacts = new GroupsContacts();
		groupsContacts.setDistrub(joData.getInt("nodisturb"));
		groupsContacts.setGid(joData.getString("gid"));
		groupsContacts.setGroupName(joData.getString("groupname"));
		groupsContacts.setGroupMemberList("");
		groupsContacts.setGroupRemark("");
		groupsContacts.setManJoin(0);
		groupsContacts.setNumuser("");
		groupsContacts.setEasemobgid(joData.getString("easemobgid"));
		groupsContacts.setPhoto(joData.getString("groupphoto"));
		groupsContacts.setRole(joData.getInt("role"));
		groupsContacts.setGtype(joData.getString("gtype"));
		groupsContacts.setTop(joData.getInt("top"));
		groupsContacts.setVerify(joData.getString("verify"));
		groupsContacts.setGnickname("");
		try {
			db.save(groupsContacts);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建群信息
	 * 
	 * @param joData
	 * @throws JSONException
	 */
	private void buildGroupContacts(JSONObject joData) throws JSONException {
		GroupsContacts groupsContacts = new GroupsContacts();
		groupsContacts.setDistrub(joData.getInt("nodisturb"));
		groupsContacts.setGid(joData.getString("gid"));
		groupsContacts.setGroupName(joData.getString("groupname"));
		groupsContacts.setGroupMemberList("");
		groupsContacts.setGroupRemark("");
		groupsContacts.setManJoin(0);
		groupsContacts.setNumuser("");
		groupsContacts.setEasemobgid(joData.getString("easemobgid"));
		groupsContacts.setPhoto(joData.getString("groupphoto"));
		groupsContacts.setRole(joData.getInt("role"));
		groupsContacts.setGtype(joData.getString("gtype"));
		groupsContacts.setTop(joData.getInt("top"));
		groupsContacts.setVerify(joData.getString("verify"));
		groupsContacts.setGnickname("");
		try {
			db.save(groupsContacts);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "onStart");
	}

	@Override
	protected void onDestroy() {
		// The SDK listeners are removed first. The two SDK broadcast receivers are unregistered
		// inside try blocks that ignore failures, while the five action receivers below are
		// unregistered directly.
		super.onDestroy();
		EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(cmdMessageReceiver);
		} catch (Exception e) {
		}

		// The builder is set back to null so the dialog methods build a new one if they run again.
		if (conflictBuilder != null) {
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}
		unregisterReceiver(receiveUpDateUserAvatarBroadCast);
		unregisterReceiver(receivePersonalChatMessageBroadCast);
		unregisterReceiver(receiveUpDateUnreadcountBroadCast);
		unregisterReceiver(plusInvisibleBroadCast);
		unregisterReceiver(plusvisibleBroadCast);
	}

	/**
	 * Looks up the views and gives the four tab containers this activity as their click listener.
	 * The chat icon starts selected to match the initial fragment.
	 */
	private void initView() {
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		unreadContactsLable = (TextView) findViewById(R.id.unread_contacts_number);
		llChat = (LinearLayout) findViewById(R.id.llChat);
		llContacts = (LinearLayout) findViewById(R.id.llContacts);
		llCircle = (LinearLayout) findViewById(R.id.llCircle);
		llPersonal = (LinearLayout) findViewById(R.id.llPersonal);
		ivChat = (ImageView) findViewById(R.id.ivChat);
		if (!ivChat.isSelected()) {
			ivChat.setSelected(true);
		}
		ivContacts = (ImageView) findViewById(R.id.ivContacts);
		ivCircle = (ImageView) findViewById(R.id.ivCircle);
		ivPerson = (ImageView) findViewById(R.id.ivPerson);

		llPersonalTitle = (LinearLayout) findViewById(R.id.llPersonalTitle);
		llBeautyPersona = (LinearLayout) findViewById(R.id.llBeautyPerson);// 大背景
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		tvMid = (TextView) findViewById(R.id.tvMid);
		tvNickName = (TextView) findViewById(R.id.tvNickName);

		llChat.setOnClickListener(this);
		llContacts.setOnClickListener(this);
		llCircle.setOnClickListener(this);
		llPersonal.setOnClickListener(this);

	}

	/**
	 * replace is used for the first fragment, and commitAllowingStateLoss lets this commit run
	 * even after state has been saved. The static SAVEFRAFMENT records which fragment
	 * switchFragment must hide next.
	 */
	private void setCurFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.flContent, curFragment);
		ft.commitAllowingStateLoss();
		Contacts.SAVEFRAFMENT = curFragment;
	}

	/**
	 * Does nothing when frg is already visible. Otherwise it hides the current fragment and either
	 * adds frg on first use or shows it, then records frg as current.
	 */
	private void switchFragment(Fragment frg) {
		if (frg != Contacts.SAVEFRAFMENT) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (!frg.isAdded()) {
				ft.hide(Contacts.SAVEFRAFMENT).add(R.id.flContent, frg);
			} else {
				ft.hide(Contacts.SAVEFRAFMENT).show(frg);
			}
			// The transaction goes on the back stack, but onKeyDown consumes the back key, so that
			// key never pops these entries.
			ft.addToBackStack(null);
			ft.commit();
			Contacts.SAVEFRAFMENT = frg;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics agent can time how long
		// the screen is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The block runs unless both isConflict and isCurrentAccountRemoved are true. It refreshes
		// both badges and reports the resume to the chat SDK.
		if (!isConflict || !isCurrentAccountRemoved) {
			updateUnreadLabel();
			updateUnreadAddressLable();
			EMChatManager.getInstance().activityResumed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores both flags in the bundle; onCreate reads the launching intent's extras rather
		// than this bundle.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Handles each new chat message. Group messages update the group conversation table. Messages
	 * from "secretary" go to the secretary tables. All other senders are checked with the server
	 * to decide between the friend and stranger tables.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Sound notification is turned off for every message. Only the isXxxDisturb methods
			// then play a ringtone themselves, based on the user's and contact's settings.
			chatOptions = EMChatManager.getInstance().getChatOptions();
			chatOptions.setNoticeBySound(false);
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			final EMMessage message = EMChatManager.getInstance().getMessage(
					msgId);
			MessageBody text = message.getBody();
			// Group messages are keyed by message.getTo(), which is the group id; the unread count
			// comes from the SDK conversation for that id.
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				saveGroupDataToSQlite(message, from, msgId, message.getTo(),
						message.getMsgTime(),
						EMChatManager.getInstance().getConversation(message.getTo()).getUnreadMsgCount(), text);
				isGroupDisturb(message.getTo());
				updateUnreadLabel();
				chatFragment.refreshGroupChatUnreadMsgCount();
				chatFragment.groupChatRefresh();
				// Only group messages stop the ordered broadcast here; after that a notification
				// is raised for the message.
				abortBroadcast();
				notifyNewMessage(message);
			} else if (from.equals("secretary")) {
				try {
					// Existing "secretary" rows are deleted, so the save call below finds none and
					// inserts a fresh row with the latest message.
					List<ConversationList> listSecretary = db
							.selector(ConversationList.class).findAll();
					if (listSecretary != null) {
						db.delete(ConversationList.class, WhereBuilder.b(
								"from", "=", "secretary"));
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}

				System.out.println("小秘书来消息");
				// A missing "type" attribute reads as "default", which marks a plain text
				// secretary message.
				String secretaryType = message.getStringAttribute("type",
						"default");
				if (secretaryType.equals("default")) {
					System.out.println("普通文本");
					// A plain text message is stored as a Secretary entry of type "normal" with
					// its text as the title and every other field empty.
					Secretary secretary = new Secretary();
					TextMessageBody txtBody = (TextMessageBody) message
							.getBody();
					secretary.setAbstracts("");
					secretary.setDate("");
					secretary.setType("normal");
					secretary.setList("");
					secretary.setPhoto("");
					secretary.setSource("");
					secretary.setTitle(txtBody.getMessage());
					try {
						db.save(secretary);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// "single" and "rich" store the parsed data attribute. Both branches do
						// the same work, and only the first message also flips isSecretary to "1".
						// Any other type stores no Secretary entry.
						if (message.getStringAttribute("type")
								.equals("single")) {
							try {
								List<User> listUserInfo = db.selector(User.class).findAll();
								for (int i = 0; i < listUserInfo.size(); i++) {
									String isSecretary = listUserInfo.get(i).getIsSecretary();
									if (isSecretary.equals("0")) {
										User user = new User();
										user.setIsSecretary("1");
										DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "isSecretary");// 设置首次收到小秘书
										try {
											buildSecretaryTable(message.getStringAttribute("data"),message.getStringAttribute("type"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										try {
											buildSecretaryTable(message.getStringAttribute("data"),message.getStringAttribute("type"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						} else if (message.getStringAttribute("type").equals("rich")) {
							try {
								List<User> listUserInfo = db.selector(User.class).findAll();
								for (int i = 0; i < listUserInfo.size(); i++) {
									String isSecretary = listUserInfo.get(i).getIsSecretary();
									if (isSecretary.equals("0")) {
										User user = new User();
										user.setIsSecretary("1");
										DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "isSecretary");// 设置首次收到小秘书
										try {
											buildSecretaryTable(message.getStringAttribute("data"),message.getStringAttribute("type"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										try {
											buildSecretaryTable(message.getStringAttribute("data"),message.getStringAttribute("type"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}

				// Default messages store their text as the last message. Others pass the "data"
				// attribute; if it is missing, getStringAttribute throws and no conversation row
				// is written.
				try {
					if (secretaryType.equals("default")) {
						saveDataToSQliteDefault(message, from, msgId,
								message.getMsgTime(), EMChatManager
										.getInstance().getConversation(from)
										.getUnreadMsgCount(), text);
					} else {
						saveDataToSQlite(message, from, msgId,
								message.getMsgTime(), EMChatManager
										.getInstance().getConversation(from)
										.getUnreadMsgCount(), text, message
										.getStringAttribute("data"));
					}

				} catch (EaseMobException e) {
					e.printStackTrace();
				}

				updateUnreadLabel();
				chatFragment.refreshPersonalChatUnreadMsgCount();
				chatFragment.personalChatRefresh();
			} else {
				// Friendship is checked with the server for every non-group, non-secretary message
				// before anything is stored.
				checkIsFreind(message, from, msgId, message.getMsgTime(), text);
			}
		}
	}

	/**
	 * 创建一条默认消息
	 * 
	 * 
	 * @param message
	 * @param from
	 * @param msgId
	 * @param msgTime
	 * @param unreadMsgCount
	 * @param text
	 */
	private void saveDataToSQliteDefault(EMMessage message, String from,String msgId,
			long msgTime, int unreadMsgCount, MessageBody text) {
		try {
			List<User> listUserInfo = db.selector(User.class).findAll();
			for (int i = 0; i < listUserInfo.size(); i++) {
				String isFirstChat = listUserInfo.get(i).getIsFirstChat();
				if (isFirstChat.equals("0")) {
					System.out.println("isfirstchat为0");
					User user = new User();
					user.setIsFirstChat("1");
					DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "isfirstchat");// 设置首次聊天
					ConversationList conversationList = new ConversationList();
					conversationList.setFrom(from);
					System.out.println("收到的文本============>" + text);
					// The body's toString prefix marks image and voice messages, which show a
					// placeholder. Any other body is cast to TextMessageBody, so it must be a text
					// body.
					if (text.toString().startsWith("image:")) {
						conversationList.setLastmessage("[图片]");
					} else if (text.toString().startsWith("voice:")) {
						conversationList.setLastmessage("[语音]");
					} else {
						TextMessageBody body = (TextMessageBody) message
								.getBody();
						conversationList.setLastmessage(body.getMessage());
					}
					conversationList.setMsgid(msgId);
					conversationList.setMsgtime(DateUtils
							.getTimestampString(new Date(msgTime)));
					// Counts of 100 or more are stored as "..."; for example 99 is stored as "99"
					// and 100 as "...".
					if (unreadMsgCount >= 100) {
						conversationList.setUnreadcount("...");
					} else {
						conversationList.setUnreadcount(String
								.valueOf(unreadMsgCount));
					}
					db.save(conversationList);
					ChatMessageList chatMessageList = new ChatMessageList();
					chatMessageList.setConversationId(from);
					chatMessageList.setMessagelist(text.toString());
					chatMessageList.setMsgid(msgId);
					chatMessageList.setPhoto("");
					db.save(chatMessageList);
				} else {
					List<ConversationList> list = db
							.selector(ConversationList.class)
							.where("from", "=", from).findAll();
					// No row for this sender means insert. An existing row is updated in place,
					// matched by its "from" column.
					if (list.size() == 0) {
						System.out.println("这条记录不存在");
						ConversationList conversationList = new ConversationList();
						conversationList.setFrom(from);
						if (text.toString().startsWith("image:")) {
							conversationList.setLastmessage("[图片]");
						} else if (text.toString().startsWith("voice:")) {
							conversationList.setLastmessage("[语音]");
						} else {
							TextMessageBody body = (TextMessageBody) message
									.getBody();
							conversationList.setLastmessage(body.getMessage());
						}
						conversationList.setMsgid(msgId);
						conversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(msgTime)));
						if (unreadMsgCount >= 100) {
							conversationList.setUnreadcount("...");
						} else {
							conversationList.setUnreadcount(String
									.valueOf(unreadMsgCount));
						}
						db.save(conversationList);
					} else {
						System.out.println("存在的呢");
						ConversationList conversationList = new ConversationList();
						conversationList.setFrom(from);
						if (text.toString().startsWith("image:")) {
							conversationList.setLastmessage("[图片]");
						} else if (text.toString().startsWith("voice:")) {
							conversationList.setLastmessage("[语音]");
						} else {
							TextMessageBody body = (TextMessageBody) message
									.getBody();
							conversationList.setLastmessage(body.getMessage());
						}
						conversationList.setMsgid(msgId);
						conversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(msgTime)));
						if (unreadMsgCount >= 100) {
							conversationList.setUnreadcount("...");
						} else {
							conversationList.setUnreadcount(String
									.valueOf(unreadMsgCount));
						}
						DbUtil.update(db, conversationList,
								WhereBuilder.b("from", "=", from));
					}
					ChatMessageList chatMessageList = new ChatMessageList();
					chatMessageList.setConversationId(from);
					chatMessageList.setMessagelist(text.toString());
					chatMessageList.setMsgid(msgId);
					chatMessageList.setPhoto("");
					db.save(chatMessageList);
				}
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 创建小秘书消息
	 * 
	 * @param data
	 * @throws JSONException
	 * @throws DbException
	 */
	private void buildSecretaryTable(String data, String type)
			throws JSONException, DbException {
		System.out.println("创建小秘书消息===================>" + data);
		Secretary secretary = new Secretary();
		JSONObject jo = new JSONObject(data);
		if (type.equals("single")) {
			System.out.println("单个消息");
			secretary.setAbstracts(jo.getString("abstract"));
			secretary.setDate(jo.getString("date"));
			secretary.setId(jo.getInt("id"));
			secretary.setPhoto(jo.getString("photo"));
			secretary.setSource(jo.getString("source"));
			secretary.setTitle(jo.getString("title"));
			secretary.setType("single");
			secretary.setList("");
			db.save(secretary);
		} else {
			System.out.println("多个消息");
			secretary.setAbstracts("");
			secretary.setDate(jo.getString("date"));
			secretary.setId(jo.getInt("id"));
			secretary.setList(jo.getString("list"));
			secretary.setPhoto(jo.getString("photo"));
			secretary.setSource(jo.getString("source"));
			secretary.setTitle(jo.getString("title"));
			secretary.setType("rich");
			db.save(secretary);
		}

	}

	/**
	 * 查询是否是好友
	 * 
	 * @param message
	 * @param from
	 * @param msgId
	 * @param time
	 * @param text
	 */
	private void checkIsFreind(final EMMessage message, final String from,
			final String msgId, final long time, final MessageBody text) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", from);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params===============>" + params);
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.server.example/account/Friends/getFriendInfo",
						params, new AjaxCallBack<String>(
								MainActivity.this.getApplicationContext()) {
							@Override
							public void onStart() {
								super.onStart();
								Log.w("MainActivity", "onStart");
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out.println("结果================>" + t);
								try {
									JSONObject jsonObject = new JSONObject(t);
									if (1 == jsonObject.getInt("result")) {
										JSONObject dataJo = jsonObject
												.getJSONObject("data");
										String type = dataJo.getString("type");
										if (type.equals("1")) {
											// The unread count is read from the SDK conversation
											// when the response arrives, not when the message
											// arrived.
											saveDataToSQlite(
													message,
													from,
													msgId,
													time,
													EMChatManager
															.getInstance()
															.getConversation(
																	from)
															.getUnreadMsgCount(),
													text, "");
											// Applies the sound and vibration rules first, then
											// refreshes the badge and the personal chat list.
											isDisturb(from);
											System.out.println("是要刷新吗");
											updateUnreadLabel();
											chatFragment
													.refreshPersonalChatUnreadMsgCount();
											chatFragment.personalChatRefresh();
										} else if (type.equals("2")) {
											saveDataToStrangerSQlite(
													message,
													from,
													msgId,
													time,
													EMChatManager
															.getInstance()
															.getConversation(
																	from)
															.getUnreadMsgCount(),
													text, dataJo);
											isStrangerDisturb(from);
											updateUnreadLabel();
											chatFragment
													.refreshStrangerChatUnreadMsgCount();
											chatFragment.strangerChatRefresh();
										}
									} else {
										Log.w("MainActivity",
												"no equal 1");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Log.w("MainActivity","onFailure" + strMsg+ errorNo);
							}
						});
	}

	/**
	 * 判断群组是否免打扰
	 */
	private void isGroupDisturb(String from) {
		System.out.println("群组from=============>" + from);
		try {
			List<User> list = db.selector(User.class).findAll();
			for (int i = 0; i < list.size(); i++) {
				String disturb = list.get(i).getDisturb();
				String voice = list.get(i).getVoice();
				String shock = list.get(i).getShock();
				// 表示用户没有开启免打扰
				if (disturb.equals("0")) {
					// Example: voice "1", shock "1" and a group distrub of 0 play the ringtone and
					// allow vibration; a distrub of 1 turns both off.
					if (voice.equals("1") && shock.equals("1")) {// 表示用户开启了声音和震动
						System.out.println("都开启");
						List<GroupsContacts> listGroupsContacts = db
								.selector(GroupsContacts.class)
								.where("easemobgid", "=", from).findAll();
						for (int j = 0; listGroupsContacts != null && j < listGroupsContacts.size(); j++) {
							int noDisturb = listGroupsContacts.get(j)
									.getDistrub();
							System.out.println("群组是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示群组未开启免打扰
								Uri uri = Uri.parse("android.resource://"
										+ getApplicationContext()
												.getPackageName()
										+ "/2131034113");

								Ringtone n = RingtoneManager.getRingtone(
										MainActivity.context, uri);
								n.play();
								// chatOptions is assigned by NewMessageBroadcastReceiver before
								// this method is called, so it is not null here.
								chatOptions.setNoticedByVibrate(true);
							} else {
								chatOptions.setNoticedByVibrate(false);
								chatOptions.setNoticeBySound(false);
							}
						}
					} else if (voice.equals("1") && shock.equals("0")) {// 表示用户开启了声音，关闭了震动
						System.out.println("开启声音,关闭震动");
						List<GroupsContacts> listGroupsContacts = db
								.selector(GroupsContacts.class)
								.where("easemobgid", "=", from).findAll();
						for (int j = 0; listGroupsContacts != null && j < listGroupsContacts.size(); j++) {
							int noDisturb = listGroupsContacts.get(j)
									.getDistrub();
							System.out.println("群组是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示群组未开启免打扰
								Uri uri = Uri.parse("android.resource://"
										+ getApplicationContext()
												.getPackageName()
										+ "/2131034113");

								Ringtone n = RingtoneManager.getRingtone(
										MainActivity.context, uri);
								n.play();
								chatOptions.setNoticedByVibrate(false);
							} else {
								chatOptions.setNoticeBySound(false);
								chatOptions.setNoticedByVibrate(false);
							}
						}

					} else if (shock.equals("1") && voice.equals("0")) {// 表示用户开启了震动，关闭了声音
						System.out.println("开启震动,关闭声音");
						List<GroupsContacts> listGroupsContacts = db
								.selector(GroupsContacts.class)
								.where("easemobgid", "=", from).findAll();
						for (int j = 0; listGroupsContacts != null && j < listGroupsContacts.size(); j++) {
							int noDisturb = listGroupsContacts.get(j)
									.getDistrub();
							System.out.println("群组是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示群组未开启免打扰
								chatOptions.setNoticedByVibrate(true);
								chatOptions.setNoticeBySound(false);
							} else {
								chatOptions.setNoticedByVibrate(false);
								chatOptions.setNoticeBySound(false);
							}
						}
					} else if (shock.equals("0") && voice.equals("0")) {// 表示用户关闭了声音和震动
						System.out.println("都关闭");
						chatOptions.setNoticeBySound(false);
						chatOptions.setNoticedByVibrate(false);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断好友消息是否免打扰
	 */
	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("unused")
	private void isDisturb(String from) {
		try {
			List<User> list = db.selector(User.class).findAll();
			for (int i = 0; i < list.size(); i++) {
				String disturb = list.get(i).getDisturb();
				String voice = list.get(i).getVoice();
				String shock = list.get(i).getShock();
				// 表示用户没有开启免打扰
				if (disturb.equals("0")) {
					if (voice.equals("1") && shock.equals("1")) {// 表示用户开启了声音和震动
						System.out.println("都开启");
						List<FriendsContacts> listFriendsContacts = db
								.selector(FriendsContacts.class)
								.where("fmid", "=", from).findAll();
						for (int j = 0; listFriendsContacts != null && j < listFriendsContacts.size(); j++) {
							int noDisturb = listFriendsContacts.get(j)
									.getNodisturb();
							System.out.println("朋友是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示朋友未开启免打扰
								Uri uri = Uri.parse("android.resource://"
										+ getApplicationContext()
												.getPackageName()
										+ "/2131034113");

								Ringtone n = RingtoneManager.getRingtone(
										MainActivity.context, uri);
								n.play();
								chatOptions.setNoticedByVibrate(true);
							} else {
								chatOptions.setNoticedByVibrate(false);
								chatOptions.setNoticeBySound(false);
							}
						}
					} else if (voice.equals("1") && shock.equals("0")) {// 表示用户开启了声音，关闭了震动
						System.out.println("开启声音,关闭震动");
						List<FriendsContacts> listFriendsContacts = db
								.selector(FriendsContacts.class)
								.where("fmid", "=", from).findAll();
						for (int j = 0; listFriendsContacts != null && j < listFriendsContacts.size(); j++) {
							int noDisturb = listFriendsContacts.get(j)
									.getNodisturb();
							System.out.println("朋友是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示朋友未开启免打扰
								Uri uri = Uri.parse("android.resource://"
										+ getApplicationContext()
												.getPackageName()
										+ "/2131034113");

								Ringtone n = RingtoneManager.getRingtone(
										MainActivity.context, uri);
								n.play();
								chatOptions.setNoticedByVibrate(false);
							} else {
								chatOptions.setNoticeBySound(false);
								chatOptions.setNoticedByVibrate(false);
							}
						}

					} else if (shock.equals("1") && voice.equals("0")) {// 表示用户开启了震动，关闭了声音
						System.out.println("开启震动,关闭声音");
						List<FriendsContacts> listFriendsContacts = db
								.selector(FriendsContacts.class)
								.where("fmid", "=", from).findAll();
						for (int j = 0; listFriendsContacts != null && j < listFriendsContacts.size(); j++) {
							int noDisturb = listFriendsContacts.get(j)
									.getNodisturb();
							System.out.println("朋友是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示朋友未开启免打扰
								chatOptions.setNoticedByVibrate(true);
								chatOptions.setNoticeBySound(false);
							} else {
								chatOptions.setNoticedByVibrate(false);
								chatOptions.setNoticeBySound(false);
							}
						}
					} else if (shock.equals("0") && voice.equals("0")) {// 表示用户关闭了声音和震动
						System.out.println("都关闭");
						chatOptions.setNoticeBySound(false);
						chatOptions.setNoticedByVibrate(false);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断陌生人是否在免打扰时段内
	 */
	@SuppressWarnings("unused")
	private void isStrangerDisturb(String from) {
		try {
			List<User> list = db.selector(User.class).findAll();
			for (int i = 0; i < list.size(); i++) {
				String disturb = list.get(i).getDisturb();
				String voice = list.get(i).getVoice();
				String shock = list.get(i).getShock();
				// 表示用户没有开启免打扰
				if (disturb.equals("0")) {
					if (voice.equals("1") && shock.equals("1")) {// 表示用户开启了声音和震动
						System.out.println("都开启");
						List<StrangerContacts> listStrangerContacts = db
								.selector(StrangerContacts.class)
								.where("fmid", "=", from).findAll();
						// Unlike the group and friend versions, this loop does not check for a
						// null list.
						for (int j = 0; j < listStrangerContacts.size(); j++) {
							int noDisturb = listStrangerContacts.get(j)
									.getNodisturb();
							System.out.println("陌生人是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示陌生人未开启免打扰
								Uri uri = Uri.parse("android.resource://"
										+ getApplicationContext()
												.getPackageName()
										+ "/2131034113");

								Ringtone n = RingtoneManager.getRingtone(
										MainActivity.context, uri);
								n.play();
								chatOptions.setNoticedByVibrate(true);
							} else {
								chatOptions.setNoticedByVibrate(false);
								chatOptions.setNoticeBySound(false);
							}
						}
					} else if (voice.equals("1") && shock.equals("0")) {// 表示用户开启了声音，关闭了震动
						System.out.println("开启声音,关闭震动");
						List<StrangerContacts> listStrangerContacts = db
								.selector(StrangerContacts.class)
								.where("fmid", "=", from).findAll();
						for (int j = 0; j < listStrangerContacts.size(); j++) {
							int noDisturb = listStrangerContacts.get(j)
									.getNodisturb();
							System.out.println("陌生人是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示陌生人未开启免打扰
								Uri uri = Uri.parse("android.resource://"
										+ getApplicationContext()
												.getPackageName()
										+ "/2131034113");

								Ringtone n = RingtoneManager.getRingtone(
										MainActivity.context, uri);
								n.play();
								chatOptions.setNoticedByVibrate(false);
							} else {
								chatOptions.setNoticeBySound(false);
								chatOptions.setNoticedByVibrate(false);
							}
						}

					} else if (shock.equals("1") && voice.equals("0")) {// 表示用户开启了震动，关闭了声音
						System.out.println("开启震动,关闭声音");
						List<StrangerContacts> listStrangerContacts = db
								.selector(StrangerContacts.class)
								.where("fmid", "=", from).findAll();
						for (int j = 0; j < listStrangerContacts.size(); j++) {
							int noDisturb = listStrangerContacts.get(j)
									.getNodisturb();
							System.out.println("陌生人是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示陌生人未开启免打扰
								chatOptions.setNoticedByVibrate(true);
								chatOptions.setNoticeBySound(false);
							} else {
								chatOptions.setNoticedByVibrate(false);
								chatOptions.setNoticeBySound(false);
							}
						}
					} else if (shock.equals("0") && voice.equals("0")) {// 表示用户关闭了声音和震动
						System.out.println("都关闭");
						chatOptions.setNoticeBySound(false);
						chatOptions.setNoticedByVibrate(false);
					}
				} else {
					// 当设置了全部免打扰是拿出系统目前的时间和数据库里面的当前时间比较
					String disturbstime = list.get(i).getDisturbstime();
					// Compares the current HH:mm with the stored window as four-digit numbers. The
					// window string must hold at least 11 characters with the start at 0-5 and the
					// end at 6-11; a shorter one throws outside the caught DbException.
					SimpleDateFormat format = new SimpleDateFormat("HH:mm");
					String currentDate = format.format(new Date());
					System.out.println("currentDate=============>" + currentDate);
					StringBuilder sb = new StringBuilder(disturbstime);
					String startTime = sb.substring(0, 5).replace(":", "");
					System.out.println("startTime=============>" + startTime);
					String endTime = sb.substring(6, 11).replace(":", "");
					System.out.println("endTime=============>" + endTime);
					// 拿出系统目前的时间和开始时间和结束时间比较
					int current = Integer.parseInt(currentDate.replace(":", ""));
					int start = Integer.parseInt(startTime);
					int end = Integer.parseInt(endTime);
					// A window that crosses midnight wraps around. For "22:00-07:00" the start is
					// 2200 and the end 700, so 23:15 (2315) and 06:30 (630) fall inside. Both
					// bounds are exclusive, so exactly 22:00 is outside.
					if (start <= end ? (current > start && current < end)
							: (current > start || current < end)) {
						System.out.println("在免打扰时段内");
						chatOptions.setNoticeBySound(false);
						chatOptions.setNoticedByVibrate(false);
					} else {
						// Outside the window only the ringtone is played; vibration is left as it
						// was.
						System.out.println("不在免打扰时段内");
						List<StrangerContacts> listStrangerContacts = db
								.selector(StrangerContacts.class)
								.where("fmid", "=", from).findAll();
						for (int j = 0; j < listStrangerContacts.size(); j++) {
							int noDisturb = listStrangerContacts.get(j)
									.getNodisturb();
							System.out.println("朋友是否免打扰=============>" + noDisturb);
							if (noDisturb == 0) {// 表示陌生人未开启免打扰
								Uri uri = Uri.parse("android.resource://"
										+ getApplicationContext()
												.getPackageName()
										+ "/2131034113");
								Ringtone n = RingtoneManager.getRingtone(
										MainActivity.context, uri);
								n.play();
							} else {
								chatOptions.setNoticeBySound(false);
								chatOptions.setNoticedByVibrate(false);
							}
						}
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the nodisturb value of the last matching friend row. With no match it returns
	 * whatever NODISTURB held before, which is 0 at first.
	 */
	private int selectNoDisturbByFmid(String fmid) throws DbException {
		List<FriendsContacts> listFriendsContacts = db
				.selector(FriendsContacts.class).where("fmid", "=", fmid)
				.findAll();
		for (int i = 0; i < listFriendsContacts.size(); i++) {
			int disturb = listFriendsContacts.get(i).getNodisturb();
			NODISTURB = disturb;
			System.out.println("NODISTURB是多少==================>" + NODISTURB);
		}
		return NODISTURB;
	}

	/**
	 * For each User row, the first stranger message flips isFirstStrangerchat, inserts the
	 * conversation row and always inserts a stranger profile. Later messages insert or update the
	 * conversation row and add a profile only when none exists for this sender.
	 */
	private void saveDataToStrangerSQlite(EMMessage message, String from,
			String msgId, long time, int unreadMsgCount, MessageBody text,
			JSONObject dataJO) throws JSONException {
		System.out.println("daoConfig==============>"
				+ CydaNexApplication.getInstance().getDaoConfig());
		try {
			List<User> listUserInfo = db.selector(User.class).findAll();
			for (int i = 0; i < listUserInfo.size(); i++) {
				String isFirstStrangerchat = listUserInfo.get(i)
						.getIsFirstStrangerchat();
				if (isFirstStrangerchat.equals("0")) {
					User user = new User();
					user.setIsFirstStrangerchat("1");
					DbUtil.update(db, user, WhereBuilder.b("id", "=", 1),
							"isfirststrangerchat");// 设置是首次陌生人聊天
					StrangerConversationList strangerConversationList = new StrangerConversationList();
					strangerConversationList.setFrom(from);
					if (text.toString().startsWith("image:")) {
						strangerConversationList.setLastmessage("[图片]");
					} else if (text.toString().startsWith("voice:")) {
						strangerConversationList.setLastmessage("[语音]");
					} else {
						TextMessageBody body = (TextMessageBody) message
								.getBody();
						strangerConversationList.setLastmessage(body.getMessage());
					}
					strangerConversationList.setMsgid(msgId);
					strangerConversationList.setMsgtime(DateUtils
							.getTimestampString(new Date(time)));

					// Stranger rows store the raw unread count without the "..." cap.
					// saveDataToConversationList relies on this when it parses the count.
					strangerConversationList.setUnreadcount(String
							.valueOf(unreadMsgCount));
					db.save(strangerConversationList);
					StrangerContacts strangerContacts = new StrangerContacts();
					// The profile id comes from the response's "mid" field. The lookup below
					// matches it against the sender id, so the two must agree.
					strangerContacts.setFmid(dataJO.getString("mid"));
					strangerContacts.setBlackList("0");
					strangerContacts.setCity(dataJO.getString("city"));
					strangerContacts.setCounty(dataJO.getString("county"));
					strangerContacts.setNodisturb(dataJO
							.getInt("disturb"));
					strangerContacts.setGrade(dataJO.getString("grade"));
					strangerContacts.setNickname(dataJO.getString("nickname"));
					strangerContacts.setPhoto(dataJO.getString("photo"));
					strangerContacts.setProvince(dataJO.getString("province"));
					strangerContacts.setSign(dataJO.getString("sign"));
					db.save(strangerContacts);
				} else {

					List<StrangerConversationList> list = db
							.selector(StrangerConversationList.class)
							.where("from", "=", from).findAll();
					if (list.size() == 0) {
						StrangerConversationList strangerConversationList = new StrangerConversationList();
						strangerConversationList.setFrom(from);
						if (text.toString().startsWith("image:")) {
							strangerConversationList.setLastmessage("[图片]");
						} else if (text.toString().startsWith("voice:")) {
							strangerConversationList.setLastmessage("[语音]");
						} else {
							TextMessageBody body = (TextMessageBody) message
									.getBody();
							strangerConversationList.setLastmessage(body
									.getMessage());
						}
						strangerConversationList.setMsgid(msgId);
						strangerConversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(time)));
						strangerConversationList.setUnreadcount(String
								.valueOf(unreadMsgCount));
						db.save(strangerConversationList);
					} else {
						StrangerConversationList strangerConversationList = new StrangerConversationList();
						strangerConversationList.setFrom(from);
						if (text.toString().startsWith("image:")) {
							strangerConversationList.setLastmessage("[图片]");
						} else if (text.toString().startsWith("voice:")) {
							strangerConversationList.setLastmessage("[语音]");
						} else {
							TextMessageBody body = (TextMessageBody) message
									.getBody();
							strangerConversationList.setLastmessage(body
									.getMessage());
						}
						strangerConversationList.setMsgid(msgId);
						strangerConversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(time)));
						strangerConversationList.setUnreadcount(String
								.valueOf(unreadMsgCount));
						DbUtil.update(db, strangerConversationList,
								WhereBuilder.b("from", "=", from));
					}
					List<StrangerContacts> listStrangerContacts = db
							.selector(StrangerContacts.class)
							.where("fmid", "=", from).findAll();
					if (listStrangerContacts.size() == 0) {
						StrangerContacts strangerContacts = new StrangerContacts();
						strangerContacts.setFmid(dataJO.getString("mid"));
						strangerContacts.setBlackList("0");
						strangerContacts.setCity(dataJO.getString("city"));
						strangerContacts.setCounty(dataJO.getString("county"));
						strangerContacts.setNodisturb(dataJO
								.getInt("disturb"));
						strangerContacts.setGrade(dataJO.getString("grade"));
						strangerContacts.setNickname(dataJO
								.getString("nickname"));
						strangerContacts.setPhoto(dataJO.getString("photo"));
						strangerContacts.setProvince(dataJO
								.getString("province"));
						strangerContacts.setSign(dataJO.getString("sign"));
						db.save(strangerContacts);
					}
				}
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Group conversation rows are keyed by "to", the group id. "from" records only the latest
	 * sender, so one row exists per group.
	 */
	private void saveGroupDataToSQlite(EMMessage message, String from,
			String msgId, String to, long msgTime, int unreadMsgCount,
			MessageBody text) {
		System.out.println("daoConfig==============>"
				+ CydaNexApplication.getInstance().getDaoConfig());
		try {
			List<User> listUserInfo = db.selector(User.class).findAll();
			for (int i = 0; i < listUserInfo.size(); i++) {
				String isFirstGroupchat = listUserInfo.get(i)
						.getIsFirstGroupchat();
				if (isFirstGroupchat.equals("0")) {
					User user = new User();
					user.setIsFirstGroupchat("1");
					DbUtil.update(db, user, WhereBuilder.b("id", "=", 1),
							"isfirstgroupchat");// 设置是首次群聊
					GroupsConversationList groupsConversationList = new GroupsConversationList();
					groupsConversationList.setFrom(from);
					if (text.toString().startsWith("image:")) {
						groupsConversationList.setLastmessage("[图片]");
					} else if (text.toString().startsWith("voice:")) {
						groupsConversationList.setLastmessage("[语音]");
					} else {
						TextMessageBody body = (TextMessageBody) message
								.getBody();
						groupsConversationList.setLastmessage(body.getMessage());
					}
					groupsConversationList.setTo(to);
					groupsConversationList.setMsgid(msgId);
					groupsConversationList.setMsgtime(DateUtils
							.getTimestampString(new Date(msgTime)));
					groupsConversationList.setUnreadcount(String
							.valueOf(unreadMsgCount));
					db.save(groupsConversationList);
				} else {
					List<GroupsConversationList> list = db
							.selector(GroupsConversationList.class)
							.where("to", "=", to).findAll();
					if (list.size() == 0) {
						System.out.println("这条记录不存在");
						GroupsConversationList groupsConversationList = new GroupsConversationList();
						groupsConversationList.setFrom(from);
						if (text.toString().startsWith("image:")) {
							groupsConversationList.setLastmessage("[图片]");
						} else if (text.toString().startsWith("voice:")) {
							groupsConversationList.setLastmessage("[语音]");
						} else {
							TextMessageBody body = (TextMessageBody) message
									.getBody();
							groupsConversationList.setLastmessage(body
									.getMessage());
						}
						groupsConversationList.setMsgid(msgId);
						groupsConversationList.setTo(to);
						groupsConversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(msgTime)));
						// The raw unread count is stored, with no cap at 100.
						groupsConversationList.setUnreadcount(String
								.valueOf(unreadMsgCount));
						db.save(groupsConversationList);
					} else {
						System.out.println("存在的呢");
						GroupsConversationList groupsConversationList = new GroupsConversationList();
						groupsConversationList.setFrom(from);
						if (text.toString().startsWith("image:")) {
							groupsConversationList.setLastmessage("[图片]");
						} else if (text.toString().startsWith("voice:")) {
							groupsConversationList.setLastmessage("[语音]");
						} else {
							TextMessageBody body = (TextMessageBody) message
									.getBody();
							groupsConversationList.setLastmessage(body
									.getMessage());
						}
						groupsConversationList.setMsgid(msgId);
						groupsConversationList.setTo(to);
						groupsConversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(msgTime)));
						groupsConversationList.setUnreadcount(String
								.valueOf(unreadMsgCount));
						DbUtil.update(db, groupsConversationList,
								WhereBuilder.b("to", "=", to));
					}
				}
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Friend conversation store used for friend messages and structured secretary messages. It
	 * follows the same insert-or-update flow as saveDataToSQliteDefault.
	 */
	private void saveDataToSQlite(EMMessage message, String from, String msgId,
			long msgTime, int unreadMsgCount, MessageBody text,
			String joSecretary) {
		System.out
				.println("daoConfig是这吗==============>"
						+ CydaNexApplication.getInstance().getDaoConfig());
		try {
			List<User> listUserInfo = db.selector(User.class).findAll();
			for (int i = 0; i < listUserInfo.size(); i++) {
				String isFirstChat = listUserInfo.get(i).getIsFirstChat();
				if (isFirstChat.equals("0")) {
					System.out.println("isfirstchat为0");
					User user = new User();
					user.setIsFirstChat("1");
					DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "isfirstchat");// 设置首次聊天
					ConversationList conversationList = new ConversationList();
					conversationList.setFrom(from);
					System.out.println("收到的文本============>" + text);
					if (text.toString().startsWith("image:")) {
						conversationList.setLastmessage("[图片]");
					} else if (text.toString().startsWith("voice:")) {
						conversationList.setLastmessage("[语音]");
					} else if (from.equals("secretary")) {
						try {
							System.out.println("小秘书json串=============>"
									+ new JSONObject(joSecretary));
							conversationList.setLastmessage(new JSONObject(joSecretary).getString("title"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						TextMessageBody body = (TextMessageBody) message
								.getBody();
						conversationList.setLastmessage(body.getMessage());
					}
					conversationList.setMsgid(msgId);
					conversationList.setMsgtime(DateUtils
							.getTimestampString(new Date(msgTime)));
					if (unreadMsgCount >= 100) {
						conversationList.setUnreadcount("...");
					} else {
						conversationList.setUnreadcount(String
								.valueOf(unreadMsgCount));
					}
					db.save(conversationList);
					ChatMessageList chatMessageList = new ChatMessageList();
					chatMessageList.setConversationId(from);
					chatMessageList.setMessagelist(text.toString());
					chatMessageList.setMsgid(msgId);
					chatMessageList.setPhoto("");
					db.save(chatMessageList);
				} else {
					List<ConversationList> list = db
							.selector(ConversationList.class)
							.where("from", "=", from).findAll();
					if (list.size() == 0) {
						System.out.println("这条记录不存在");
						ConversationList conversationList = new ConversationList();
						conversationList.setFrom(from);
						if (text.toString().startsWith("image:")) {
							conversationList.setLastmessage("[图片]");
						} else if (text.toString().startsWith("voice:")) {
							conversationList.setLastmessage("[语音]");
						} else {
							TextMessageBody body = (TextMessageBody) message
									.getBody();
							conversationList.setLastmessage(body.getMessage());
						}
						conversationList.setMsgid(msgId);
						conversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(msgTime)));
						if (unreadMsgCount >= 100) {
							conversationList.setUnreadcount("...");
						} else {
							conversationList.setUnreadcount(String
									.valueOf(unreadMsgCount));
						}
						db.save(conversationList);
					} else {
						System.out.println("存在的呢");
						ConversationList conversationList = new ConversationList();
						conversationList.setFrom(from);
						if (text.toString().startsWith("image:")) {
							conversationList.setLastmessage("[图片]");
						} else if (text.toString().startsWith("voice:")) {
							conversationList.setLastmessage("[语音]");
						} else {
							TextMessageBody body = (TextMessageBody) message
									.getBody();
							conversationList.setLastmessage(body.getMessage());
						}
						conversationList.setMsgid(msgId);
						conversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(msgTime)));
						if (unreadMsgCount >= 100) {
							conversationList.setUnreadcount("...");
						} else {
							conversationList.setUnreadcount(String
									.valueOf(unreadMsgCount));
						}
						DbUtil.update(db, conversationList,
								WhereBuilder.b("from", "=", from));
					}
					ChatMessageList chatMessageList = new ChatMessageList();
					chatMessageList.setConversationId(from);
					chatMessageList.setMessagelist(text.toString());
					chatMessageList.setMsgid(msgId);
					chatMessageList.setPhoto("");
					db.save(chatMessageList);
				}
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies a stranger conversation into the friend table under the same first-chat and
	 * insert-or-update rules. The unread count string must parse as an integer; a non-numeric
	 * string throws NumberFormatException.
	 */
	private void saveDataToConversationList(String fmid, String lastmessage,
			String msgid, long msgtime, String unreadcount) throws DbException {
		System.out.println("from============>" + fmid);
		List<ConversationList> list = db.selector(ConversationList.class)
				.where("from", "=", fmid).findAll();
		List<User> listUserInfo = db.selector(User.class).findAll();
		for (int i = 0; i < listUserInfo.size(); i++) {
			String isFirstChat = listUserInfo.get(i).getIsFirstChat();
			if (isFirstChat.equals("0")) {
				User user = new User();
				user.setIsFirstChat("1");
				DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "isfirstchat");// 设置首次聊天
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
			} else {
				List<ConversationList> listConversationList = db
						.selector(ConversationList.class)
						.where("from", "=", fmid).findAll();
				if (listConversationList.size() == 0) {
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
				} else {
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
					DbUtil.update(db, conversationList, WhereBuilder.b("from", "=", fmid));
				}
			}
		}
	}

	/**
	 * 更新申请与通知的消息数
	 */
	public void updateUnreadAddressLable() {
		if (FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/friendApplyNum.xml") && FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml")) {
			unreadContactsLable.setVisibility(View.VISIBLE);
			String friendApplyNum = PreferencesUtil.getString(context,"friendApplyNum", "friendApplyNum");
			StringBuilder sb = new StringBuilder();
			sb.append(friendApplyNum);
			// Drops the trailing comma; the returned length is discarded.
			sb.deleteCharAt(sb.length() - 1).length();
			String freindsApplySum = null;
			// Worked value: "123456,234567," becomes 13 characters, the comma check removes one
			// more, and 12 / 6 gives 2. A single "123456," trims to 6 characters with no comma,
			// which gives 1.
			if (sb.toString().contains(",")) {
				freindsApplySum = String.valueOf(sb.deleteCharAt(sb.length() - 1).length() / 6).toString();
			} else {
				freindsApplySum = String.valueOf(sb.length() / 6);
			}

			String groupApplyNum = PreferencesUtil.getString(context,"GroupApplyNum", "GroupApplyNum");
			StringBuilder sb1 = new StringBuilder();
			sb1.append(groupApplyNum);
			sb1.deleteCharAt(sb1.length() - 1).length();
			String groupApplySum = null;
			if (sb1.toString().contains(",")) {
				groupApplySum = String.valueOf(sb1.deleteCharAt(sb1.length() - 1).length() / 6).toString();
			} else {
				groupApplySum = String.valueOf(sb1.length() / 6);
			}
			// The two counts are parsed back from strings and added, so the badge shows friend
			// plus group applications.
			int chatUnreadCount = Integer.parseInt(freindsApplySum) + Integer.parseInt(groupApplySum);
			unreadContactsLable.setText(String.valueOf(chatUnreadCount));
		} else if (FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/friendApplyNum.xml")) {
			unreadContactsLable.setVisibility(View.VISIBLE);
			String friendApplyNum = PreferencesUtil.getString(context,"friendApplyNum", "friendApplyNum");
			StringBuilder sb = new StringBuilder();
			sb.append(friendApplyNum);
			sb.deleteCharAt(sb.length() - 1).length();
			if (sb.toString().contains(",")) {
				unreadContactsLable.setText(String.valueOf(
						sb.deleteCharAt(sb.length() - 1).length() / 6)
						.toString());
			} else {
				unreadContactsLable.setText(String.valueOf(sb.length() / 6));
			}
		} else if (FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml")) {
			unreadContactsLable.setVisibility(View.VISIBLE);
			String groupApplyNum = PreferencesUtil.getString(context,
					"GroupApplyNum", "GroupApplyNum");
			StringBuilder sb = new StringBuilder();
			sb.append(groupApplyNum);
			System.out.println("看看sb是多少===============>" + sb);
			sb.deleteCharAt(sb.length() - 1).length();
			System.out.println("看看sb的长度=================>" + sb.length());
			if (sb.toString().contains(",")) {
				unreadContactsLable.setText(String.valueOf(
						sb.deleteCharAt(sb.length() - 1).length() / 6)
						.toString());
			} else {
				unreadContactsLable.setText(String.valueOf(sb.length() / 6));
			}
		} else {
			unreadContactsLable.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 显示未读消息
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		return unreadMsgCountTotal;
	}
	
	/**
	 * Both the action and the "data" extra say "friendToUpDatas", because friend screens check
	 * both.
	 */
	protected void sendReciverToFriend() {
		Intent intent = new Intent();
		intent.putExtra("data", "friendToUpDatas");
		intent.setAction(friendToUpData);
		sendBroadcast(intent);
	}
	/**
	 * 查询朋友信息并保存到SQLiteDataBase并通知朋友刷新数据
	 * 
	 * @param from
	 */
	private void savefriendsContactsToSQlite(String from) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		System.out.println("from==============>" + from);
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", from);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.server.example/account/Friends/getFriendInfo",
						params, new AjaxCallBack<String>(
								MainActivity.this.getApplicationContext()) {

							@Override
							public void onStart() {
								super.onStart();
								Log.w("MainActivity", "onStart");
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Log.w("MainActivity", "onSuccess" + t);
								System.out.println(t);
								try {
									JSONObject jsonObject = new JSONObject(t);
									if (1 == jsonObject.getInt("result")) {
										JSONObject dataJO = jsonObject
												.getJSONObject("data");

										try {
											List<User> listUserInfo = db
													.selector(User.class)
													.findAll();
											for (int i = 0; i < listUserInfo
													.size(); i++) {
												String isFirstAddFriends = listUserInfo
														.get(i)
														.getIsFirstAddFriends();
												if (isFirstAddFriends
														.equals("0")) {
													User user = new User();
													user.setIsFirstAddFriends("1");
													DbUtil.update(db, user,
															WhereBuilder.b(
																	"id", "=", 1),
															"isfirstaddfriends");// 设置是首次登陆联系人
													FriendsContacts friendsContacts = new FriendsContacts();
													friendsContacts
															.setFmid(dataJO
																	.getString("fmid"));
													friendsContacts
															.setBlackList("0");
													friendsContacts
															.setCity(dataJO
																	.getString("city"));
													friendsContacts
															.setCounty(dataJO
																	.getString("county"));
													friendsContacts
															.setNodisturb(dataJO
																	.getInt("disturb"));
													friendsContacts
															.setGrade(dataJO
																	.getString("grade"));
													friendsContacts
															.setNickname(dataJO
																	.getString("nickname"));
													friendsContacts
															.setPhoto(dataJO
																	.getString("photo"));
													friendsContacts
															.setProvince(dataJO
																	.getString("province"));
													friendsContacts
															.setRmark(dataJO
																	.getString("rmark"));
													friendsContacts
															.setSign(dataJO
																	.getString("sign"));
													friendsContacts
															.setStarFriend(dataJO
																	.getInt("star"));
													friendsContacts
															.setTop(dataJO
																	.getInt("top"));
													db.save(friendsContacts);
												} else {
													FriendsContacts friendsContacts = new FriendsContacts();
													friendsContacts
															.setFmid(dataJO
																	.getString("fmid"));
													friendsContacts
															.setBlackList("0");
													friendsContacts
															.setCity(dataJO
																	.getString("city"));
													friendsContacts
															.setCounty(dataJO
																	.getString("county"));
													friendsContacts
															.setNodisturb(dataJO
																	.getInt("disturb"));
													friendsContacts
															.setGrade(dataJO
																	.getString("grade"));
													friendsContacts
															.setNickname(dataJO
																	.getString("nickname"));
													friendsContacts
															.setPhoto(dataJO
																	.getString("photo"));
													friendsContacts
															.setProvince(dataJO
																	.getString("province"));
													friendsContacts
															.setRmark(dataJO
																	.getString("rmark"));
													friendsContacts
															.setSign(dataJO
																	.getString("sign"));
													friendsContacts
															.setStarFriend(dataJO
																	.getInt("star"));
													friendsContacts
															.setTop(dataJO
																	.getInt("top"));
													db.save(friendsContacts);
												}
											}
										} catch (DbException e) {
											e.printStackTrace();
										}

										// Runs after the User loop even if a database error was
										// logged, so screens refresh with whatever was saved.
										sendReciverToFriend();
										chatFragment.personalChatRefresh();
									} else {
										Log.w("MainActivity",
												"no equal 1");
										ToastUtil.showToastbyString(getApplicationContext(),jsonObject.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Log.w("MainActivity","onFailure" + strMsg + errorNo);
							}
						});
	}

	/**
	 * 透传消息
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			EMLog.d(TAG, "收到透传消息");
			intent.getStringExtra("msgid");
			// 接收透传消息
			EMMessage message = intent.getParcelableExtra("message");
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;// 获取自定义行为

			getResources().getString(R.string.receive_the_passthrough);
			// A friend application adds the applicant's mid plus a comma to the friendApplyNum
			// preference and refreshes the badges. The contains check is a plain substring test,
			// so a mid that appears inside an already stored mid is treated as present.
			if (action.equals("Friends_applyFriend")) {
				
				
				contactsFragment.refreshFriendApplyNum();
				try {
					StringBuilder sb = new StringBuilder();
					sb.append(message.getStringAttribute("mid") + ",");
					if (FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/friendApplyNum.xml")) {
						boolean isExist = PreferencesUtil.getString(context,"friendApplyNum", "friendApplyNum")
								.contains(message.getStringAttribute("mid"));
						if(!isExist){
							StringBuilder s = new StringBuilder();
							s.append(PreferencesUtil.getString(context,"friendApplyNum", "friendApplyNum") + sb);
							System.out.println("看看s是多少============>" + s.toString());
							// Example: stored "111111," plus applicant "222222" is written back as
							// "111111,222222,". The XML file is deleted before the new value is
							// put.
							FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/friendApplyNum.xml");
							PreferencesUtil.putString(context, "friendApplyNum",
									s.toString(), "friendApplyNum");
						}
						
					} else {
							PreferencesUtil.putString(context, "friendApplyNum", sb.toString(), "friendApplyNum");
						
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				updateUnreadAddressLable();
			} else if (action.equals("Friends_agreeFriend")) {// 好友同意申请后刷新数据
				if (Utils.isNetworkAvailable(context)) {
					savefriendsContactsToSQlite(message.getFrom());
					try {
						List<StrangerConversationList> listStranger = db
								.selector(StrangerConversationList.class)
								.where("from", "=", message.getFrom()).findAll();
						// A non-null but empty list still runs the delete and both broadcasts.
						if (listStranger != null) {
							for (int i = 0; i < listStranger.size(); i++) {
								String from = listStranger.get(i).getFrom();
								String lastmessage = listStranger.get(i)
										.getLastmessage();
								String msgid = listStranger.get(i).getMsgid();
								String unreadcount = listStranger.get(i)
										.getUnreadcount();
								saveDataToConversationList(from, lastmessage,
										msgid, message.getMsgTime(),
										unreadcount);
							}
							db.delete(StrangerConversationList.class,
									WhereBuilder.b("from", "=",
											message.getFrom()));
							Intent intent1 = new Intent();
							intent1.putExtra("data", "strangerchat");
							intent1.setAction(strangerChatFlag);
							sendBroadcast(intent1);

							Intent intent2 = new Intent();
							intent2.putExtra("data", "personalchat");
							intent2.setAction(personalChatFlag);
							sendBroadcast(intent2);
						} else {
							System.out.println("是空");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}

			} else if (action.equals("Friends_deleteFriend")) {// 被好友删除刷新数据
				// Being removed by a friend deletes that friend's rows, matching both fmid and
				// stored nickname. Any conversation with them is deleted, its SDK unread count
				// reset, and chat and badge screens notified. Friend screens reload whenever the
				// friend query returns a list.
				try {
					List<FriendsContacts> list = db
							.selector(FriendsContacts.class)
							.where("fmid", "=", message.getFrom()).findAll();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							String nickname = list.get(i).getNickname();
							db.delete(
									FriendsContacts.class,
									WhereBuilder.b("fmid", "=", message.getFrom()).and("nickname", "=", nickname));
						}
						List<ConversationList> listConversationListAll = db.selector(ConversationList.class).findAll();
						if (listConversationListAll == null || listConversationListAll.size() == 0) {
							System.out.println("list==================0");
						} else {
							System.out.println("list==============1");
							List<ConversationList> listConversationList = db
									.selector(ConversationList.class)
									.where("from", "=", message.getFrom())
									.findAll();
							if (listConversationList.size()==0 || listConversationList==null) {
								System.out.println("list.size==000000");
							} else {
								System.out.println("list.size==111111111");
							db.delete(ConversationList.class,
									WhereBuilder.b("from", "=",
											message.getFrom()));
						
							Intent intent1 = new Intent();
							intent1.putExtra("data", "personalchat");
							intent1.setAction(personalChatFlag);
							sendBroadcast(intent1);

							Intent intent2 = new Intent();
							intent2.putExtra("data", "unreadcount");
							EMConversation conversation = EMChatManager.getInstance().getConversation(message.getFrom());
							conversation.resetUnreadMsgCount();
							intent2.setAction(unreadCountFlag);
							context.sendBroadcast(intent2);
						    }
					   }
						sendReciverToFriend();
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

			} else if (action.equals("Friends_addFriend")) {// 成功添加好友后刷新数据
				if (Utils.isNetworkAvailable(context)) {
					savefriendsContactsToSQlite(message.getFrom());
					try {
						List<StrangerConversationList> listStranger = db
								.selector(StrangerConversationList.class)
								.where("from", "=", message.getFrom()).findAll();
						if (listStranger != null) {
							for (int i = 0; i < listStranger.size(); i++) {
								String from = listStranger.get(i).getFrom();
								String lastmessage = listStranger.get(i)
										.getLastmessage();
								String msgid = listStranger.get(i).getMsgid();
								String unreadcount = listStranger.get(i)
										.getUnreadcount();
								saveDataToConversationList(from, lastmessage,
										msgid, message.getMsgTime(),
										unreadcount);
							}
							db.delete(StrangerConversationList.class,
									WhereBuilder.b("from", "=",
											message.getFrom()));
							Intent intent1 = new Intent();
							intent1.putExtra("data", "strangerchat");
							intent1.setAction(strangerChatFlag);
							sendBroadcast(intent1);

							Intent intent2 = new Intent();
							intent2.putExtra("data", "personalchat");
							intent2.setAction(personalChatFlag);
							sendBroadcast(intent2);
						} else {
							System.out.println("是空");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}

			} else if (action.equals("Group_applyGroup")) {
				contactsFragment.refreshGroupApplyNum();// 刷新群申请列表未读数
				try {
					StringBuilder sb = new StringBuilder();
					sb.append(message.getStringAttribute("mid") + ",");
					if (FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml")) {
						String groupApplyNum = PreferencesUtil.getString(context,"GroupApplyNum", "GroupApplyNum");
						boolean isExist = PreferencesUtil.getString(context,
								"GroupApplyNum", "GroupApplyNum").contains(
								message.getStringAttribute("mid"));
						if (!isExist) {
							StringBuilder s = new StringBuilder();
							s.append(groupApplyNum + sb);
							System.out.println("看看s是多少============>" + s.toString());
							FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml");
							PreferencesUtil.putString(context, "GroupApplyNum",
									s.toString(), "GroupApplyNum");
						}
					} else {
							PreferencesUtil.putString(context, "GroupApplyNum", sb.toString(), "GroupApplyNum");
					}
					updateUnreadAddressLable();
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				updateUnreadAddressLable();
			}
		}
	};

	/**
	 * Passes the chosen city name without the "市" suffix, while onActivityResult stores and shows
	 * the name with the suffix.
	 */
	protected void sendReciverToCircle(String cityName) {
		Intent intent = new Intent();
		intent.putExtra("data", cityName);
		intent.setAction(circleReciver);
		sendBroadcast(intent);
	}

	/**
	 * Replaces the title-bar actions with an image that does nothing. The broadcast must carry a
	 * "data" extra, or getStringExtra returns null and equals throws.
	 */
	public class plusInvisibleBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("data").equals("plusinvisible")) {
				titleBar.removeAllActions();
				titleBar.addAction(new TitleBar.ImageAction(R.drawable.plus_invisible) {
					@Override
					public void performAction(View view) {
					}
				});
			}
		}
	}

	/**
	 * Puts back the add button. Its target depends on the static BaseFragment.curFragment: the
	 * new-friend screen for Friend and the new-group screen for MyGroup. Other fragments do
	 * nothing.
	 */
	public class PlusvisibleBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("data").equals("plusvisible")) {
				titleBar.removeAllActions();
				titleBar.addAction(new TitleBar.ImageAction(R.drawable.add_friends_selector) {
					@Override
					public void performAction(View view) {
						if (BaseFragment.curFragment instanceof Friend) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),NewFriendsActivity.class);
							startActivity(intent);
						} else if (BaseFragment.curFragment instanceof MyGroup) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),NewGroupActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * 实现ConnectionListener接口
	 */
	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			final String st1 = getResources().getString(
					R.string.Less_than_chat_server_connection);
			final String st2 = getResources().getString(
					R.string.the_current_network);
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Code -1023 opens the account-removed dialog and -1014 the conflict dialog;
					// other codes show nothing.
					if (error == -1023) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_CITY:
			cityName = data == null ? null : data.getStringExtra("result");
			System.out.println("cityname========================>" + cityName);
			if (cityName != null && !cityName.equals("")) {
				PreferencesUtil.putString(context, "cityname",cityName + "市", "cityname");
				titleBar.setLeftText(cityName + "市");
				titleBar.setLeftTextColor(this.getResources().getColor(R.color.white));
				sendReciverToCircle(cityName);
			}
			break;
		}
	}

	/**
	 * The sender must include a "data" extra equal to "unreadContacts"; then the contacts badge is
	 * recounted from preferences.
	 */
	public class ReceivePersonalChatMessageBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("data").equals("unreadContacts")) {
				System.out.println("走到这了");
				updateUnreadAddressLable();
			}
		}
	}

	public class ReceiveUpDateUserAvatarBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("data").equals("userAvatar")) {
				// bitmap is created only in setPersonInfo, so this redraw needs the personal tab
				// to have been opened first. It shows the locally saved head.png rather than the
				// server photo.
				bitmap.display(imgUserAvatar, Constant.SDPATH + "cydanex/" + "head.png");
			}
		}
	}

	/**
	 * Recounts the chat badge from the SDK when a matching "unreadcount" broadcast arrives.
	 */
	public class ReceiveUpDateUnreadcountBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("data").equals("unreadcount")) {
				System.out.println("刷新了消息未读数");
				updateUnreadLabel();
			}
		}
	}

	/**
	 * 用来更新用户资料信息
	 */
	private void setPersonInfo() {
		try {
			List<User> list = db.selector(User.class).findAll();
			if (list == null) {
				showpopwindow();
			} else {
				for (int i = 0; i < list.size(); i++) {
					String nickName = list.get(i).getNickname();
					String photo = list.get(i).getPhoto();
					ownPhoto = photo;
					String mid = list.get(i).getMid();
					tvMid.setText(mid);
					tvNickName.setText(nickName);
					bitmap = FinalBitmap.create(context);
					bitmap.display(imgUserAvatar,"http://api.server.example/" + photo);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets circleCity to the city code of the last User row, which the circle tab then looks up by
	 * name.
	 */
	private void getUserInfo() {
		try {
			List<User> list = db.selector(User.class).findAll();
			if (list == null) {
				showpopwindow();
			} 
			else {
				for (int i = 0; i < list.size(); i++) {
					circleCity = list.get(i).getCity();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当没有用户信息时显示popwindow，提示重新登录
	 */
	private void showpopwindow() {
		View view = View.inflate(context, R.layout.popwindow_ok, null);
		TextView tv = (TextView) view.findViewById(R.id.tvContentPop);
		tv.setText("您的程序发生异常，请重新登录");
		View btnOkPop = view.findViewById(R.id.btnOk);
		btnOkPop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/isExitLogin.xml");
				FileUtil.deleteFile("data/data/com.cydanex/databases");
				EMChatManager.getInstance().logout();
				Utils.start_Activity(MainActivity.this, LoginActivity.class);
				AppManager.getInstance2().exit();
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		if (popupWindow != null && popupWindow.isShowing()) {
		} else if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		} else {
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popupWindow.update();// 记得更新界面
		}
	}

	/**
	 * Colors the container of the given fragment's tab; it does not reset the other containers.
	 */
	private void setBackground(Fragment fg) {
		if (fg instanceof ChatFragment) {
			llChat.setBackgroundResource(R.color.bottomBarSelected_c1c1c1);
		}
		if (fg instanceof ContactsFragment) {
			llContacts.setBackgroundResource(R.color.bottomBarSelected_c1c1c1);
		}
		if (fg instanceof CircleFragment) {
			llCircle.setBackgroundResource(R.color.bottomBarSelected_c1c1c1);
		}
		if (fg instanceof PersonalFragment) {
			llPersonal.setBackgroundResource(R.color.bottomBarSelected_c1c1c1);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llChat:
			titleBar.setTitle("美聊");
			titleBar.setLeftText("");
			llBeautyPersona.setVisibility(View.GONE);
			llPersonalTitle.setBackground(null);
			setTitleBarBackground();
			// ViewGroup.addStatesFromChildren() is false unless it has been turned on, so in that
			// case the actions are normally cleared before the tab adds its own.
			if (!titleBar.addStatesFromChildren()) {
				titleBar.removeAllActions();
			}
			if (!ivChat.isSelected()) {
				ivChat.setSelected(true);
				ivContacts.setSelected(false);
				ivCircle.setSelected(false);
				ivPerson.setSelected(false);
			}
			switchFragment(chatFragment);
			break;

		case R.id.llContacts:
			titleBar.setTitle("美录");
			titleBar.setLeftText("");
			llBeautyPersona.setVisibility(View.GONE);
			llPersonalTitle.setBackground(null);
			setTitleBarBackground();
			if (!titleBar.addStatesFromChildren()) {
				if (BaseFragment.curFragment instanceof StarFriend) {
					titleBar.removeAllActions();
				} else {
					titleBar.removeAllActions();
					titleBar.addAction(new TitleBar.ImageAction(R.drawable.add_friends_selector) {
						@Override
						public void performAction(View view) {
							Intent intent = new Intent();
							if (BaseFragment.curFragment instanceof Friend) {
								intent.setClass(getApplicationContext(),NewFriendsActivity.class);
								startActivity(intent);
							} else if (BaseFragment.curFragment instanceof MyGroup) {
								intent.setClass(getApplicationContext(),NewGroupActivity.class);
								startActivity(intent);
							}
						}
					});
				}
			}
			if (!ivContacts.isSelected()) {
				ivContacts.setSelected(true);
				ivChat.setSelected(false);
				ivCircle.setSelected(false);
				ivPerson.setSelected(false);
			}
			switchFragment(contactsFragment);
			break;

		case R.id.llCircle:
			titleBar.setTitle("美圈");
			// A saved city name is reused. Otherwise the user's city code is matched against the
			// "city" JSON array in preferences, and the name found is saved for next time. Any
			// failure, such as a null code or bad JSON, is swallowed and leaves the text
			// unchanged.
			if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/cityname.xml")) {
				titleBar.setLeftText(PreferencesUtil.getString(context,"cityname", "cityname"));
			} else {
				getUserInfo();
				JSONArray jaCity;
				try {
					jaCity = new JSONArray(PreferencesUtil.getString(context,"city", "city"));
					System.out.println("查出来的市==============>" + jaCity);
					for (int i = 0; i < jaCity.length(); i++) {
						String code = jaCity.getJSONObject(i).getString("code");
						if (circleCity.equals(code)) {
							name = jaCity.getJSONObject(i).getString("name");
							titleBar.setLeftText(name);
							PreferencesUtil.putString(context, "cityname",name, "cityname");
						}
					}
				} catch (Exception e) {

				}
			}
			titleBar.setLeftTextColor(this.getResources().getColor(R.color.white));
			titleBar.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,CitySelectActivity.class);
					startActivityForResult(intent, SELECT_CITY);
				}
			});
			llBeautyPersona.setVisibility(View.GONE);
			llPersonalTitle.setBackground(null);
			setTitleBarBackground();
			if (!titleBar.addStatesFromChildren()) {
				titleBar.removeAllActions();
				titleBar.addAction(new TitleBar.ImageAction(R.drawable.search_city_selector) {
					@Override
					public void performAction(View view) {
						Intent intent = new Intent(context,SelectExerciseActivity.class);
						startActivity(intent);
					}
				});
				// The release-exercise action appears only when the grade loaded by upDataUserInfo
				// is "1". It is absent if that request has not finished.
				if ("1".equals(grade)) {
					titleBar.addAction(new TitleBar.ImageAction(R.drawable.add_friends_selector) {
						@Override
						public void performAction(View view) {
							Intent intent = new Intent(context,ReleaseExerciseActivity.class);
							intent.putExtra("flag", "mainActivity");
							startActivity(intent);
						}
					});
				}
			}

			if (!ivCircle.isSelected()) {
				ivCircle.setSelected(true);
				ivContacts.setSelected(false);
				ivChat.setSelected(false);
				ivPerson.setSelected(false);
			}
			switchFragment(circleFragment);
			break;

		case R.id.llPersonal:
			titleBar.setTitle("");
			titleBar.setLeftText("");
			llBeautyPersona.setVisibility(View.VISIBLE);
			// Refreshes the header from the database each time the tab opens. The avatar listener
			// is attached again here so it uses the latest ownPhoto.
			setPersonInfo();
			setTitleBarBackgroundNull();
			llPersonalTitle.setBackgroundResource(R.drawable.user_backgroup);
			titleBar.removeAllActions();
			if (!ivPerson.isSelected()) {
				ivPerson.setSelected(true);
				ivContacts.setSelected(false);
				ivChat.setSelected(false);
				ivCircle.setSelected(false);
			}
			switchFragment(personalFragment);
			imgUserAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,GroupAvatarDetailsActivity.class);
					intent.putExtra("groupphoto", ownPhoto);
					startActivity(intent);
				}
			});
			break;
		}
	}

	private long mExitTime;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.out.println("走的是moveTaskToBack(false);");
				moveTaskToBack(true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
		String st = getResources().getString(R.string.Logoff_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(
							MainActivity.this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exit();
								CydaNexApplication.daoConfig = null;
								FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/isExitLogin.xml");
								EMChatManager.getInstance().logout();
								AppManager.getInstance2().exit();
								dialog.dismiss();
								conflictBuilder = null;
								startActivity(new Intent(MainActivity.this,LoginActivity.class));
							}
						});
				conflictBuilder.setCancelable(false);
				// isConflict is set only after the dialog is shown. An exception while building it
				// is logged and leaves the flag false.
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color conflictBuilder error"+ e.getMessage());
			}
		}
	}
	/**
	 * 提示重新登录dialog
	 */
	
	private void showConflictDialogs() {
		isConflictDialogShow = true;
		String st = "重新登陆";
		if (!MainActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(
							MainActivity.this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflicts);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exit();
								CydaNexApplication.daoConfig = null;
								FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/isExitLogin.xml");
								EMChatManager.getInstance().logout();
								AppManager.getInstance2().exit();
								dialog.dismiss();
								conflictBuilder = null;
								startActivity(new Intent(MainActivity.this,LoginActivity.class));
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color conflictBuilder error"+ e.getMessage());
			}
		}
	}

	/**
	 * 调用退出登录接口
	 */
	private void exit() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.server.example/account/login/out",
						params, new AjaxCallBack<String>(
								context) {
							@Override
							public void onStart() {
								super.onStart();
								dialogLoadData = new DialogLoadData(
										MainActivity.context);
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out.println("jfsisjfelsj" + t);
								try {
									JSONObject jo = new JSONObject(t);
									if (jo.getString("result").equals("1")) 
									{
										DialogLoadData.dialogDismiss();
										
									} else {
										DialogLoadData.dialogDismiss();
										Toast.makeText(
												MainActivity.context,
												jo.getString("msg"),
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
								Toast.makeText(MainActivity.context,
										errorNo + strMsg, Toast.LENGTH_LONG)
										.show();
								DialogLoadData.dialogDismiss();
							}
						});
	}

	/**
	 * 帐号被移除的dialog
	 */
	private void showAccountRemovedDialog() {
		isAccountRemovedDialogShow = true;
		String st5 = getResources().getString(
				R.string.Remove_the_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(
							MainActivity.this);
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								accountRemovedBuilder = null;
								finish();
								startActivity(new Intent(MainActivity.this,LoginActivity.class));
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color userRemovedBuilder error"+ e.getMessage());
			}
		}
	}
}
