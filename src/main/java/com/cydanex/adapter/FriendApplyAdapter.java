/*
 * Backs a list of incoming friend requests, showing each requester's avatar and nickname with
 * either an accept button or a status label. Tapping accept posts the acceptance to the server.
 * When the server answers with result 1, several follow-ups run: the row flips to accepted, and a
 * second request fetches the new friend's profile into the FriendsContacts table. Any stranger
 * conversations with that member are copied into ConversationList and deleted, two broadcasts
 * announce the change, and a command message tells the other side. The xUtils DbManager opened in
 * the constructor is shared by all of these steps.
 */
package com.cydanex.adapter;

import com.cydanex.utils.DbUtil;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.ConversationList;
import com.cydanex.entity.FriendApplyModel;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.entity.StrangerConversationList;
import com.cydanex.entity.User;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;

import java.util.Date;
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

public class FriendApplyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The rows being shown. updateListView replaces this list wholesale, and the network callbacks
	 * read it again when their responses arrive, so a position is resolved against whichever list
	 * is current at that moment.
	 */
	private List<FriendApplyModel> list = null;
	private FinalBitmap bitmap;

	/**
	 * A single holder slot reused by every getView call; it only carries the holder of the row
	 * currently being bound.
	 */
	private ViewHolder viewHolder;

	private static final String TAG = "FriendApplyAdapter";
	/**
	 * Opened from the application's DAO config; every conversation, stranger, user and contact
	 * read or write below goes through this one manager.
	 */
	DbManager db;

	/**
	 * Keeps the caller's list object itself, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	public FriendApplyAdapter(Context mContext, List<FriendApplyModel> list) {
		this.mContext = mContext;
		this.list = list;
		db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
		bitmap = FinalBitmap.create(mContext);
	}

	/**
	 * Swaps in a new list and redraws; agreeFriend also calls it with the same list after changing
	 * one status, only to trigger the redraw.
	 */
	public void updateListView(List<FriendApplyModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id does not follow its request when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		// Inflates and looks up the child views only for a fresh row; a recycled row brings its
		// holder back through the view tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_friend_apply, null);
			viewHolder.imgUserAvatar = (ImageView) convertView
					.findViewById(R.id.imgUserAvatar);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewHolder.tvReceive = (TextView) convertView
					.findViewById(R.id.tvReceiveToBeFriend);
			viewHolder.tvReceived = (TextView) convertView
					.findViewById(R.id.tvAlreadyBeFriend);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null or empty photo path clears the image, so a recycled row does not keep the
		// previous requester's avatar; otherwise the relative path is appended to the image host.
		if (!TextUtils.isEmpty(list.get(position).getPhoto())) {
			bitmap.display(viewHolder.imgUserAvatar, "http://api.example/" + list.get(position).getPhoto());
		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}
		viewHolder.tvUserName.setText(list.get(position).getNickname());
		// Status 0 means pending and is the only state that shows the accept button; 1 shows
		// agreed, 2 shows rejected, and any other value, null included, shows ignore, because the
		// literal sits on the left of equals.
		String status = list.get(position).getStatus();
		if ("0".equals(status)) {
			viewHolder.tvReceive.setVisibility(View.VISIBLE);
			viewHolder.tvReceived.setVisibility(View.GONE);
		} else if ("1".equals(status)) {
			viewHolder.tvReceive.setVisibility(View.GONE);
			viewHolder.tvReceived.setVisibility(View.VISIBLE);
			viewHolder.tvReceived.setText("已同意");
		} else if ("2".equals(status)) {
			viewHolder.tvReceive.setVisibility(View.GONE);
			viewHolder.tvReceived.setVisibility(View.VISIBLE);
			viewHolder.tvReceived.setText("已拒绝");
		} else {
			viewHolder.tvReceive.setVisibility(View.GONE);
			viewHolder.tvReceived.setVisibility(View.VISIBLE);
			viewHolder.tvReceived.setText("忽略");
		}
		// The listener is replaced on every bind so it captures the position this view now shows;
		// it always sends rst 1, and only shows a toast when the network is down.
		viewHolder.tvReceive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(mContext)) {
					agreeFriend("1", position);
				} else {
					ToastUtil.showToastbyString(mContext, "请检查网络");
				}
			}
		});
		return convertView;
	}

	/**
	 * Child views of one row, kept in the row's tag so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		ImageView imgUserAvatar;
		TextView tvUserName;
		TextView tvReceive;
		TextView tvReceived;
	}

	/**
	 * Sends the decision rst for the request at position to the agreeFriend endpoint. Parameter p
	 * is a JSON string of the own mid, the requester's mid and rst, and s carries the session id.
	 * All follow-up work happens in onSuccess, and only when the response's result field equals 1.
	 */
	private void agreeFriend(final String rst, final int position) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", list.get(position).getMid());
		paramsUtil.put("rst", rst);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params==========>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Friends/agreeFriend", params,
				new AjaxCallBack<String>(mContext) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w(TAG, "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w(TAG, "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							// Any other result, or a body that is not JSON or lacks result, leaves
							// the row and the database unchanged; the JSONException is only
							// printed.
							if (1 == jsonObject.getInt("result")) {
								// Marking the model accepted and redrawing hides the accept button
								// for this row straight away.
								list.get(position).setStatus("1");
								updateListView(list);
								// 好友申请成功之后自动添加好友到数据库
								savefriendsContactsToSQlite(list.get(position)
										.getMid());
								// The profile fetch started just above is asynchronous, so its
								// contact save can complete before or after the conversation move
								// below.
								try {
									// Finds every stranger conversation row whose from column
									// equals the new friend's mid.
									List<StrangerConversationList> listStranger = db
											.selector(
													StrangerConversationList.class)
											.where("from", "=",
													list.get(position).getMid())
											.findAll();
									// A null result skips the move and the broadcasts; an empty
									// list still runs the delete and sends both broadcasts.
									if (listStranger != null) {
										for (int i = 0; i < listStranger.size(); i++) {
											String from = listStranger.get(i).getFrom();
											String lastmessage = listStranger.get(i).getLastmessage();
											String msgid = listStranger.get(i).getMsgid();
											String unreadcount = listStranger.get(i).getUnreadcount();
											// Looks up the stranger's last message locally to
											// reuse its send time; if the chat manager has no such
											// message, the current time is used instead.
											EMMessage message = EMChatManager.getInstance().getMessage(
															msgid);
											saveDataToConversationList(from,lastmessage, msgid,
													message != null ? message.getMsgTime() : System.currentTimeMillis(),unreadcount);
										}
										// The stranger rows are deleted only after each one has
										// been copied. A DbException from any copy jumps to the
										// catch below, so the delete and broadcasts are skipped.
										db.delete(
												StrangerConversationList.class,
												WhereBuilder
														.b("from",
																"=",
																list.get(
																		position)
																		.getMid()));
										//发送广播
										Intent strangerIntent=new Intent();
										// Each intent carries its flag both as the action and as
										// the data extra.
										strangerIntent.putExtra("data",strangerChatFlag);
										strangerIntent.setAction(strangerChatFlag);
										mContext.sendBroadcast(strangerIntent);
										Intent personalIntent=new Intent();
										personalIntent.putExtra("data",personalChatFlag);
										personalIntent.setAction(personalChatFlag);
										mContext.sendBroadcast(personalIntent);
									} else {
										System.out.println("是空");
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								// Runs after the database block whether or not it threw
								// DbException, so the new friend's client is told of the
								// acceptance either way.
								sendCmdMessage(list.get(position).getMid());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Network failures are only logged; the row keeps status 0, so the accept
					// button stays visible.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w(TAG, "onFailure" + strMsg + errorNo);
					}
				});
	}

	/**
	 * Copies one stranger conversation into ConversationList, acting only when no row for fmid
	 * exists yet. It then walks every User row. For each user whose isFirstChat is 0, it sets that
	 * flag to 1 on the user row with id 1 and inserts a new row. For any other user, it re-queries
	 * and inserts if none exists, else updates the row for fmid. With no user rows, nothing is
	 * written.
	 */
	private void saveDataToConversationList(String fmid, String lastmessage,
			String msgid, long msgtime, String unreadcount) throws DbException {
		System.out.println("from============>" + fmid);
		// This local list shadows the adapter's list field inside the method.
		List<ConversationList> list = db
				.selector(ConversationList.class)
				.where("from", "=", fmid).findAll();
		// An existing conversation for this member is left as it is; the stranger's data never
		// overwrites it.
		if (list == null || list.isEmpty()) {
			List<User> listUserInfo = db.selector(User.class)
					.findAll();
			for (int i = 0; i < listUserInfo.size(); i++) {
				String isFirstChat = listUserInfo.get(i)
						.getIsFirstChat();
				if (isFirstChat.equals("0")) {
					User user = new User();
					user.setIsFirstChat("1");
					// Only the isfirstchat column is named, and only on the user row with id 1.
					DbUtil.update(db, user,
							WhereBuilder.b("id", "=", 1),
							"isfirstchat");
					System.out.println("这条记录不存在");
					ConversationList conversationList = new ConversationList();
					conversationList.setFrom(fmid);
					conversationList
							.setLastmessage(lastmessage);
					conversationList.setMsgid(msgid);
					// The stored time is the display string DateUtils builds from the epoch
					// milliseconds, not the raw number.
					conversationList.setMsgtime(DateUtils
							.getTimestampString(new Date(
									msgtime)));
					// Counts of 100 or more are stored as an ellipsis, others are normalised
					// through parseInt, e.g. 120 becomes ... and 007 becomes 7.
					if (Integer.parseInt(unreadcount) >= 100) {
						conversationList.setUnreadcount("...");
					} else {
						conversationList.setUnreadcount(String
								.valueOf(Integer
										.parseInt(unreadcount)));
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
						conversationList
								.setLastmessage(lastmessage);
						conversationList.setMsgid(msgid);
						conversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(
										msgtime)));
						if (Integer.parseInt(unreadcount) >= 100) {
							conversationList.setUnreadcount("...");
						} else {
							conversationList.setUnreadcount(String
									.valueOf(Integer
											.parseInt(unreadcount)));
						}
						db.save(conversationList);
					} else {
						System.out.println("存在的呢");
						ConversationList conversationList = new ConversationList();
						conversationList.setFrom(fmid);
						conversationList
								.setLastmessage(lastmessage);
						conversationList.setMsgid(msgid);
						conversationList.setMsgtime(DateUtils
								.getTimestampString(new Date(
										msgtime)));
						if (Integer.parseInt(unreadcount) >= 100) {
							conversationList.setUnreadcount("...");
						} else {
							conversationList.setUnreadcount(String
									.valueOf(Integer
											.parseInt(unreadcount)));
						}
						// Matches the existing conversation by its from column rather than by id.
						DbUtil.update(db, conversationList,
								WhereBuilder.b("from", "=",
										fmid));
					}
				}
			}
		}
	}
	
	/**
	 * Builds a CMD message whose action is Friends_agreeFriend and sends it to fmid through the
	 * chat SDK; all three callbacks are empty, so success, progress and errors are ignored.
	 */
	private void sendCmdMessage(String fmid) {
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		String action = "Friends_agreeFriend";
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		String toUsername = fmid;// 发送给某个人
		cmdMsg.setReceipt(toUsername);
		cmdMsg.addBody(cmdBody);

		// 发送消息
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
			}

		});
	}
	
	/**
	 * Fetches the new friend's profile from getFriendInfo with the same mid, fmid and session
	 * parameters. When result is 1, it saves a FriendsContacts row built from the data object and
	 * marked as not blacklisted.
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
		finalHttp.post("https://api.example/account/Friends/getFriendInfo", params,
				new AjaxCallBack<String>(mContext) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w(TAG, "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w(TAG, "onSuccess" + t);

						try {
							System.out.println(t);
							JSONObject jsonObject = new JSONObject(t);
							if (1 == jsonObject.getInt("result")) {
								JSONObject dataJO = jsonObject
										.getJSONObject("data");
								try {
									// One contact row is saved per User row. Both branches build
									// the same record and differ only in one step: a user whose
									// isFirstAddFriends is 0 first has that flag set to 1 on the
									// user row with id 1.
									List<User> listUserInfo = db
											.selector(User.class).findAll();
									for (int i = 0; i < listUserInfo.size(); i++) {
										String isFirstAddFriend = listUserInfo
												.get(i).getIsFirstAddFriends();
										System.out
												.println("isFirstAddFriend===========>"
														+ isFirstAddFriend);
										if (isFirstAddFriend.equals("0")) {
											User user = new User();
											user.setIsFirstAddFriends("1");
											DbUtil.update(db, user,
													WhereBuilder.b("id", "=", 1),
													"isfirstaddfriends");
											// Server keys map onto differently named fields:
											// disturb goes to nodisturb and star to starFriend. A
											// missing key throws JSONException, caught by the
											// outer handler, so no further rows are saved.
											FriendsContacts friendsContacts = new FriendsContacts();
											friendsContacts
													.setFmid(dataJO
															.getString("fmid"));
											friendsContacts.setBlackList("0");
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
											friendsContacts.setTop(dataJO
													.getInt("top"));
											db.save(friendsContacts);
										} else {
											System.out
													.println("isFirstAddFriend===========>"
															+ isFirstAddFriend);
											FriendsContacts friendsContacts = new FriendsContacts();
											friendsContacts
													.setFmid(dataJO
															.getString("fmid"));
											friendsContacts.setBlackList("0");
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
											friendsContacts.setTop(dataJO
													.getInt("top"));
											db.save(friendsContacts);
										}
									}
								} catch (DbException e) {
									e.printStackTrace();
								}

							} else {
								// Any result other than 1 shows the server's msg text as a toast.
								Log.w(TAG, "no equal 1");
								ToastUtil.showToastbyString(mContext,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w(TAG, "onFailure" + strMsg + errorNo);
					}
				});
	}
	
	/**
	 * Serves as both the broadcast action and its data extra for the stranger chat notice.
	 */
	private String strangerChatFlag="strangerchat";
	/**
	 * Serves as both the broadcast action and its data extra for the personal chat notice.
	 */
	private String personalChatFlag="personalchat";
}
