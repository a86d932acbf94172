/*
 * Turns the messages of one chat-SDK conversation into rows for a chat list. Row count and items
 * are read straight from the EMConversation fetched in the constructor. getItemViewType maps each
 * message's type, direction and call attributes to one of sixteen view-type ids. getView inflates
 * a new layout through createViewByMessage, fills a ViewHolder, binds the avatar, then hands the
 * row to a per-type handler. Avatars come from the local xUtils database or from preferences keyed
 * by sender and group id, and tapping an avatar opens a detail screen. Unsent outgoing messages
 * are sent from inside the bind, and the send and voice-download callbacks post
 * notifyDataSetChanged back onto the UI thread.
 */
package com.cydanex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.cydanex.NewFriendsDetailsActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.ChatActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.entity.User;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.task.LoadImageTask;
import com.cydanex.utils.Constant;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ImageCache;
import com.cydanex.utils.ImageUtils;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.SmileUtils;
import com.cydanex.view.ExpressionUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 消息适配器
 * 
 */
public class MessageAdapter extends BaseAdapter {

	private static final String TAG = "msg";
	/**
	 * Avatar loader; each photo URL is a fixed host prefix followed by the photo path stored in
	 * the database or in preferences.
	 */
	private FinalBitmap finalBitmap;
	/**
	 * Rebuilt every time an image is bound, with GIF decoding left on.
	 */
	private ImageOptions imageOptions;
	/**
	 * Shared by all rows: setUserAvatar writes it while binding a received single-chat message,
	 * and the avatar click listener reads it only when tapped.
	 */
	private String fmid;
	private String gFmid;

	// DB
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	/**
	 * Appended to the group id (message.getTo()) and paired with the sender id to look up a group
	 * member's photo path in preferences.
	 */
	private String groupMemberPhotoFlag = "groupMemberPhoto";
	private String groupFlag = "groupapply";

	// 列表项视图类型
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	/**
	 * The ids run from 0 to 15 and must stay distinct and below getViewTypeCount(), because
	 * ListView uses them as recycling buckets.
	 */
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	private static final int MESSAGE_TYPE_RECV_FILE = 11;
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
	private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 14;
	private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 15;

	/**
	 * In this class IMAGE_DIR is passed as remoteDir to showImageView when a sent image's local
	 * file is missing.
	 */
	public static final String IMAGE_DIR = "chat/image/";
	public static final String VOICE_DIR = "chat/audio/";
	public static final String VIDEO_DIR = "chat/video";

	private String username;
	private LayoutInflater inflater;
	private Activity activity;

	private EMConversation conversation;
	/**
	 * Both widths are fractions of the screen width set in the constructor, and they bound the
	 * voice-bar width in handleVoiceMessage.
	 */
	private int mMaxItemWith;// 聊天内容最大宽度，小于屏幕宽
	private int mMinItemWith;// 聊天内容最小宽度，大于最小头像宽度

	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	private Context context;

	/**
	 * The context must be an Activity: it is cast here for runOnUiThread, and handleVoiceMessage
	 * later casts it to ChatActivity.
	 */
	public MessageAdapter(Context context, String username, int chatType) {
		this.username = username;
		this.context = context;
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		finalBitmap = FinalBitmap.create(context);

		// 获取到与该id的会话
		conversation = EMChatManager.getInstance().getConversation(username);
		WindowManager wManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);

		// 获取屏幕分辨率对象
		DisplayMetrics outMetrics = new DisplayMetrics();
		// The display metrics feed the two width limits below. On a screen 1080 px wide, the
		// maximum is 1080 × 0.7 = 756 and the minimum is 1080 × 0.15 = 162.
		wManager.getDefaultDisplay().getMetrics(outMetrics);

		// 获取屏幕宽
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
	}

	@Override
	public int getCount() {
		// Reads the conversation's live count on every call, so new messages show up after
		// refresh() without the adapter keeping its own list.
		return conversation.getMsgCount();
	}

	/**
	 * Callers use this after the conversation changes, so ListView re-queries the count and
	 * rebinds visible rows.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public EMMessage getItem(int position) {
		// The position indexes straight into the conversation, so it is valid only while it is
		// below getCount().
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when messages are inserted earlier
		// in the conversation.
		return position;
	}

	@Override
	public int getViewTypeCount() {

		// Must be at least the highest id returned by getItemViewType plus one: 15 + 1 = 16.
		return 16;
	}

	@Override
	public int getItemViewType(int position) {
		// A text message is checked for the voice-call attribute before the video-call one, so a
		// message carrying both counts as a voice call. Text without either attribute counts as
		// plain text. Every other listed type picks its RECV or SENT id from the message
		// direction.
		EMMessage message = conversation.getMessage(position);
		if (message.getType() == EMMessage.Type.TXT) {
			// 语音通话和视频通话
			if (message.getBooleanAttribute("is_voice_call",
					false)) {
				return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL
						: MESSAGE_TYPE_SENT_VOICE_CALL;
			} else if (message.getBooleanAttribute(
					"is_video_call", false)) {
				return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL
						: MESSAGE_TYPE_SENT_VIDEO_CALL;
			}
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT
					: MESSAGE_TYPE_SENT_TXT;
		}

		if (message.getType() == EMMessage.Type.IMAGE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE
					: MESSAGE_TYPE_SENT_IMAGE;
		}
		if (message.getType() == EMMessage.Type.LOCATION) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION
					: MESSAGE_TYPE_SENT_LOCATION;
		}
		if (message.getType() == EMMessage.Type.VOICE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE
					: MESSAGE_TYPE_SENT_VOICE;
		}
		if (message.getType() == EMMessage.Type.VIDEO) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO
					: MESSAGE_TYPE_SENT_VIDEO;
		}
		if (message.getType() == EMMessage.Type.FILE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE
					: MESSAGE_TYPE_SENT_FILE;
		}
		// Returned for any type not listed above. ListView treats -1 as its ignore type and never
		// recycles such a row.
		return -1;// invalid
	}

	/**
	 * Inflates a new row with a null parent on every call. Image and voice messages have their own
	 * layouts. Every other type, including location, video and file, falls to the default branch.
	 * There a row with either call attribute gets the call layout; otherwise a received group
	 * message gets the group layout and all other rows get the plain friend or mine layout. Sent
	 * group and single-chat text rows share the same mine layout.
	 */
	private View createViewByMessage(EMMessage message, int position)
			throws EaseMobException {
		switch (message.getType()) {
		case IMAGE:
			return message.direct == EMMessage.Direct.RECEIVE ? inflater
					.inflate(R.layout.item_personal_picture_message_friend,
							null) : inflater.inflate(
							R.layout.item_personal_picture_message_mine, null);
		case VOICE:
			return message.direct == EMMessage.Direct.RECEIVE ? inflater
					.inflate(R.layout.item_personal_voice_message_friend, null)
					: inflater.inflate(R.layout.item_personal_voice_message_mine, null);
		default:
			// 视屏通话
			if (message.getBooleanAttribute(
					"is_voice_call", false)
					|| message.getBooleanAttribute(
							"is_video_call", false)) {
				return message.direct == EMMessage.Direct.RECEIVE ? inflater
						.inflate(
								R.layout.item_personal_voice_call_message_friend,
								null) : inflater.inflate(
						R.layout.item_personal_voice_call_message_mine, null);
			} else {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					return message.direct == EMMessage.Direct.RECEIVE ? inflater
							.inflate(
									R.layout.item_personal_message_friend_group,
									null) : inflater.inflate(
							R.layout.item_personal_message_mine, null);
				} else {
					return message.direct == EMMessage.Direct.RECEIVE ? inflater
							.inflate(R.layout.item_personal_message_friend,
									null) : inflater.inflate(
							R.layout.item_personal_message_mine, null);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The convertView passed in is replaced by a freshly inflated layout, so each bind builds
		// new views and a new holder. If createViewByMessage throws, the exception is only printed
		// and the recycled view is used instead.
		final EMMessage message = getItem(position);
		EMMessage.ChatType chatType = message.getChatType();
		final ViewHolder holder = new ViewHolder();
		try {
			convertView = createViewByMessage(message, position);
		} catch (EaseMobException e1) {
			e1.printStackTrace();
		}

		// A lookup error in these try blocks is swallowed and leaves the holder field unset. The
		// handlers then use whatever was found.
		if (message.getType() == EMMessage.Type.IMAGE) {
			try {
				holder.ivPicture = ((ImageView) convertView
						.findViewById(R.id.ivImage));
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.imgUserPhoto);
				holder.tvNickname = (TextView) convertView
						.findViewById(R.id.tvNickname);
			} catch (Exception e) {
			}

		} else if (message.getType() == EMMessage.Type.TXT) {
			try {
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.imgUserPhoto);
				// In text layouts tvRemberName is the message body, while voice layouts reuse the
				// same id for the bar image below.
				holder.tv = (TextView) convertView
						.findViewById(R.id.tvRemberName);
				holder.tvNickname = (TextView) convertView
						.findViewById(R.id.tvNickname);
			} catch (Exception e) {

			}
			// 如果是语音通话记录
			if (message.getBooleanAttribute(
					"is_voice_call", false)
					|| message.getBooleanAttribute(
							"is_video_call", false)) {
				// This field is looked up only for call rows, and handleCallMessage is the only
				// method that uses it.
				holder.tvVoiceCallStatus = (TextView) convertView
						.findViewById(R.id.tvVoiceCallStatus);
			}

		} else if (message.getType() == EMMessage.Type.VOICE) {
			// The voice fields are looked up without a try block, so they rely on both voice
			// layouts defining every one of these ids.
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.imgUserPhoto);
			holder.ivVoice = (ImageView) convertView
					.findViewById(R.id.tvRemberName);
			holder.tvLength = (TextView) convertView
					.findViewById(R.id.tvLength);
			holder.staus_iv = (ImageView) convertView
					.findViewById(R.id.msgStatus);

			holder.tvAck = (TextView) convertView.findViewById(R.id.tvAck);
			holder.tvDelivered = (TextView) convertView
					.findViewById(R.id.tvDelivered);
			holder.ivUnreadVoice = (ImageView) convertView
					.findViewById(R.id.ivUnreadVoice);

		}

		// The avatar is bound for every row before the type-specific content. Group rows take the
		// sender's photo from preferences, and single-chat rows take it from the friend table.
		if (chatType == EMMessage.ChatType.GroupChat) {
			setGroupMemberAvatar(message, holder.ivAvatar);
		} else {
			setUserAvatar(message, holder.ivAvatar);
		}

		// LOCATION, VIDEO and FILE rows fall to the default case and receive only the avatar
		// binding above.
		switch (message.getType()) {
		// 根据消息type显示item
		case TXT: // 文本
			if (message.getBooleanAttribute(
					"is_voice_call", false)
					|| message.getBooleanAttribute(
							"is_video_call", false)) {
				handleCallMessage(message, holder, position);
			} else {
				try {
					handleTextMessage(message, holder, position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case IMAGE: // 图片
			handleImageMessage(message, holder, position, convertView);
			break;

		case VOICE: // 语音
			handleVoiceMessage(message, holder, position, convertView);
			break;

		default:
			// not supported
		}

		return convertView;
	}

	/**
	 * 获取群成员头像
	 * 
	 * @param message
	 * @param ivAvatar
	 */
	private void setGroupMemberAvatar(final EMMessage message, ImageView ivAvatar) {
		// For your own messages the photo comes from the local User table, and each stored row's
		// photo is displayed into the same view in turn. Tapping opens FriendDetailInfoActivity
		// with the flag MemberManage.
		if (message.direct == EMMessage.Direct.SEND) {
			try {

				List<User> listUserInfo = db.selector(User.class).findAll();
				for (int i = 0; i < listUserInfo.size(); i++) {
					String userPhoto = listUserInfo.get(i).getPhoto();
					finalBitmap.display(ivAvatar, "http://interface.app.example/" + userPhoto);
				}
				ivAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到好友详情界面
						Intent intent = new Intent(context,
								FriendDetailInfoActivity.class);
						intent.putExtra("flag", "MemberManage");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} catch (DbException e) {
				e.printStackTrace();
			}

		}else {	// 群成员接收方
				// 根据发送方和群id获取用户头像
			System.out.println("message===============>"+message.getFrom());
				// A received group message reads the sender's photo path from preferences, using
				// the sender id and the group id plus groupMemberPhotoFlag. The handlers read the
				// nickname the same way with a different suffix.
				System.out.println("pre=========================="+PreferencesUtil.getString(context, message.getFrom(), message.getTo()+groupMemberPhotoFlag));
				System.out.println("to==================>"+message.getTo());
				finalBitmap.display(ivAvatar, "http://interface.app.example/" +PreferencesUtil.getString(context, message.getFrom(), message.getTo()+groupMemberPhotoFlag));
				
				ivAvatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Unlike single-chat avatars, a tap here asks the server who the sender is
						// before choosing which screen to open.
						getFirendInfo(message.getFrom());
					}
				});
			}
	}

	/**
	 * Posts the current user's mid and the tapped sender id, packed as JSON in parameter p,
	 * together with the session id in s, to the friend-info endpoint. On result 1, data.type picks
	 * the screen. Type 1 opens FriendDetailInfoActivity with the friend's details, and type 2
	 * opens NewFriendsDetailsActivity to add the sender. Any other type does nothing. Any result
	 * other than 1 shows the server's msg in a toast. JSON errors are only printed, and network
	 * failures go only to the base callback.
	 */
	protected void getFirendInfo(String from) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", from);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params=======>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://interface.app.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(context) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				System.out.println("打印的+===========>"+result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (1 == jsonObject.getInt("result")) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						
						String type = jsonData.getString("type");
						System.out.println("type======>"+type);
						if (type.equals("1")) {
							Intent intent = new Intent(MessageAdapter.this.context,
									FriendDetailInfoActivity.class);
							intent.putExtra("nickname",jsonData.getString("nickname"));
							// The response key read here is rmark, but the extra it fills is named
							// remark.
							intent.putExtra("remark",jsonData.getString("rmark"));
							intent.putExtra("city",jsonData.getString("city"));
							intent.putExtra("grade",jsonData.getString("grade"));
							intent.putExtra("fmid",jsonData.getString("fmid"));
							intent.putExtra("source",jsonData.getString("source"));
							intent.putExtra("photo",jsonData.getString("photo"));
							intent.putExtra("flag","NewFriends");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MessageAdapter.this.context.startActivity(intent);
						} else if (type.equals("2")) {
							Intent intent = new Intent(MessageAdapter.this.context,
									NewFriendsDetailsActivity.class);
							intent.putExtra("nickname", jsonData.getString("nickname"));
							intent.putExtra("mid", jsonData.getString("mid"));
							intent.putExtra("city", jsonData.getString("city"));
							intent.putExtra("province", jsonData.getString("province"));
							intent.putExtra("county", jsonData.getString("county"));
							intent.putExtra("photo", jsonData.getString("photo"));
							// An add request opened from a group avatar is labelled with a fixed
							// source type of 1 and a fixed source text.
							intent.putExtra("source_type", "1");
							intent.putExtra("source","搜索美号");
							intent.putExtra("verify", jsonData.getString("verify"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MessageAdapter.this.context.startActivity(intent);
						} 
					} else {
						Toast.makeText(MessageAdapter.this.context, jsonObject.getString("msg"),
								Toast.LENGTH_LONG).show();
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

	/**
	 * 加载用户头像和点击事件
	 * 
	 * @param message
	 * @param imageView
	 */
	private void setUserAvatar(final EMMessage message, ImageView imageView) {
		// Same as the sent branch of setGroupMemberAvatar: the local User table supplies the
		// photo, and a tap opens member management.
		if (message.direct == EMMessage.Direct.SEND) {
			try {
				List<User> listUserInfo = db.selector(User.class).findAll();
				for (int i = 0; i < listUserInfo.size(); i++) {
					String userPhoto = listUserInfo.get(i).getPhoto();
					finalBitmap.display(imageView, "http://interface.app.example/" + userPhoto);
				}
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到好友详情界面
						Intent intent = new Intent(context,
								FriendDetailInfoActivity.class);
						intent.putExtra("flag", "MemberManage");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} catch (DbException e) {
				e.printStackTrace();
			}

		} else {
			// 根据fmid获取好友头像
			try {
				// Friends are matched by an fmid equal to the sender id. When no row matches,
				// nothing is displayed and the fmid field keeps its earlier value.
				List<FriendsContacts> list = db.selector(FriendsContacts.class)
						.where("fmid", "=", message.getFrom()).findAll();
				for (int i = 0; list != null && i < list.size(); i++) {
					String photo = list.get(i).getPhoto();
					fmid = list.get(i).getFmid();
					finalBitmap.display(imageView, "http://interface.app.example/" + photo);
				}

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到好友详情界面
						Intent intent = new Intent(context,
								FriendDetailInfoActivity.class);
						intent.putExtra("flag", "message");
						// The fmid field is read when the user taps, not when the row is bound.
						intent.putExtra("fmid", fmid);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 文本消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @throws JSONException 
	 */
	private void handleTextMessage(EMMessage message, ViewHolder holder,
			final int position) throws JSONException {
		// Both search starts are 0, so the test only asks whether the text contains a "[" and a
		// "]" anywhere. Their order is not checked: "a]b[" passes as well as "hi [smile]".
		int starts = 0; // [开始位置
		int end = 0; // ]结束位置
		// 获取消息文本
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		String str = txtBody.getMessage();
		if ((str.indexOf("[", starts) != -1) && str.indexOf("]", end) != -1) {
			System.out.println("有中括号");
			// Matches a "[", one or more characters other than "]", and then a "]". For example,
			// "[smile]" in "hi [smile]" matches, while "[]" does not.
			String zhengze = "\\[[^\\]]+\\]";
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(context, str, zhengze);
				holder.tv.setText(spannableString);
				if (message.direct == EMMessage.Direct.RECEIVE) {
					if (message.getChatType() == EMMessage.ChatType.GroupChat) {
						// Received group rows show the sender's group nickname followed by a
						// colon. It is read from preferences by the sender id and the group id
						// plus groupMemberNickName.
						holder.tvNickname.setText(PreferencesUtil.getString(
								context,
								message.getFrom(),
								message.getTo() + "groupMemberNickName") + ":");
						
						System.out.println("nickname==============>" +PreferencesUtil.getString(
								context,
								message.getFrom(),
								message.getTo() + "groupMemberNickName"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Text without brackets is run through SmileUtils first. A custom type attribute can
			// then replace that text with a card, activity or resource label.
			Spannable span = SmileUtils.getSmiledText(context,
					(txtBody).getMessage());
			holder.tv.setText(span, TextView.BufferType.SPANNABLE);

			// 设置内容
			// 判断自定义属性
			try {
				// If this attribute lookup throws an EaseMobException, the exception is caught and
				// the smiley text set above stays.
				if (message.getStringAttribute("type")
						.equals("card")) {
					// A card carries a JSON data attribute with mid and nickname. A JSONException
					// here leaves handleTextMessage, so the send-status check at the end is
					// skipped for that bind.
					JSONObject jo = new JSONObject(message.getStringAttribute("data"));
					System.out.println("看看===========>"+jo);
					System.out.println("拿出来的mid==========>"+jo.getString("mid")+" "+jo.getString("nickname"));
					holder.tv.setText(
							"美号:"+jo.getString("mid")+" "+"昵称:"+jo.getString("nickname"));
				} else if (message.getStringAttribute("type")
						.equals("activity")) {
					holder.tv.setText("对方分享给您一个活动");
				} else if (message.getStringAttribute("type")
						.equals("resources")) {
					System.out.println("资源");
					holder.tv.setText("对方分享给您一个资源");
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			if (!span.equals("") || span != null) {
				if (message.direct == EMMessage.Direct.RECEIVE) {
					if (message.getChatType() == EMMessage.ChatType.GroupChat) {
						// Same nickname lookup as in the bracket branch above.
						holder.tvNickname.setText(PreferencesUtil.getString(
								context,
								message.getFrom(),
								message.getTo() + "groupMemberNickName") + ":");
						System.out.println("nickname==============>" +PreferencesUtil.getString(
								context,
								message.getFrom(),
								message.getTo() + "groupMemberNickName"));
					}
				}
			}
		}

		// 文本消息判断是否发送成功
		if (message.direct == EMMessage.Direct.SEND) {
			// Only a sent message whose status is none of SUCCESS, FAIL or INPROGRESS is sent from
			// here. Sending therefore happens during binding, not when the message is created.
			switch (message.status) {
			case SUCCESS:
				break;
			case FAIL:
				break;
			case INPROGRESS:
				break;
			default:
				sendMsgInBackground(message, holder);
			}
		}
	}

	/**
	 * 语音通话
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleCallMessage(EMMessage message, ViewHolder holder,
			int position) {
		// Shows the call record's body text as its status. tvVoiceCallStatus is set in getView
		// only when one of the call attributes is true.
		System.out.println("走实时语音方法");
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		holder.tvVoiceCallStatus.setText(txtBody.getMessage());
	}

	/**
	 * 图像消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleImageMessage(EMMessage message, ViewHolder holder,
			final int position, View convertView) {
		// A received image whose type attribute is emoticon is a custom sticker. It is loaded from
		// the local expression directory under Constant.SDPATH, with the data attribute as the
		// file name, and it is not downloaded. It passes an empty thumbnail path, so
		// showImageView's cache lookup uses that empty key.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			try {
				System.out.println("拓展消息============>" + message.getStringAttribute("type", ""));
			if(message.getStringAttribute("type", "").equals("emoticon")){
				System.out.println("收到自定义表情");
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				System.out.println("imgBody==============>"+imgBody);
				String filePath = imgBody.getFileName();
				String thumbRemoteUrl = imgBody.getThumbnailUrl();
				String thumbnailPath = "";
				// 自定义表情从本地表情目录加载
				String remotePath = Constant.SDPATH + "cydanex/expandDynamicExpression/" + message.getStringAttribute("data");
				showImageView(thumbnailPath, holder.ivPicture,remotePath,imgBody.getRemoteUrl() , message);
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					holder.tvNickname.setText(PreferencesUtil.getString(
							context,
							message.getFrom(),
							message.getTo() + "groupMemberNickName") + ":");
				}
			}else {
				// A received gallery image is handed to LoadImageTask with three values: the local
				// thumbnail path that ImageUtils derives from the thumbnail URL, an empty string,
				// and the remote full-size URL.
				System.out.println("收到图库");
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				// 接收到图片的本地地址
				String filePath = imgBody.getLocalUrl();
				String thumbRemoteUrl = imgBody.getThumbnailUrl();
				
				 System.out.println("接收方本地url============>"+filePath);
				imageOptions = new ImageOptions.Builder().setIgnoreGif(false)
						.build();

				String remotePath = imgBody.getRemoteUrl();
				String s = ImageUtils.getThumbnailImagePath(thumbRemoteUrl);
				
				//利用本地缩略路径加载图片
				LoadImageTask task = new LoadImageTask();
				task.execute(ImageUtils.getThumbnailImagePath(thumbRemoteUrl), "", remotePath,
						message.getChatType(), holder.ivPicture, activity, message);
				
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					holder.tvNickname.setText(PreferencesUtil.getString(
							context,
							message.getFrom(),
							message.getTo() + "groupMemberNickName") + ":");
				}
			}

			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		} else {
			// 发送方加载本地原图
			ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
			// 发送方 获得本地图片的地址
			String filePath = imgBody.getLocalUrl();
			System.out.println("发送方的本地url哈哈==============>"+filePath);
			// showImageView only logs remoteDir, so both branches bind the same local path. The
			// branches differ only in what gets logged.
			if (filePath != null && new File(filePath).exists()) {
				showImageView("", holder.ivPicture, filePath, null, message);
			} else {
				showImageView("", holder.ivPicture, filePath, IMAGE_DIR,
						message);
			}
		}
	}

	/**
	 * 语音消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleVoiceMessage(EMMessage message, ViewHolder holder,
			final int position, View convertView) {
		System.out.println("走的是语音方法");
		// The label shows the length plus one and a double quote, so a 4-second clip reads 5".
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
		// 显示语音时间
		holder.tvLength.setText(((voiceBody.getLength()) + 1) + "\"");

		// 调整语音显示条的长度
		ViewGroup.LayoutParams lParams = holder.ivVoice.getLayoutParams();
		// On a 1080 px screen a 10-second clip gets 162 + (756 / 60) × 10 = 162 + 126 = 288 px.
		// The bar reaches 162 + 756 = 918 px at 60 seconds.
		lParams.width = (int) (mMinItemWith + (mMaxItemWith / 60f) * voiceBody
				.getLength());
		holder.ivVoice.setLayoutParams(lParams);
		// A new listener is attached on every bind. It is given this adapter and the activity, and
		// it handles playback and the unread marker.
		holder.ivVoice
				.setOnClickListener(new VoicePlayClickListener(message,
						holder.ivVoice, holder.ivUnreadVoice, this, activity,
						username));
		// The playing animation is shown only for the row whose id matches ChatActivity's
		// playMsgId, and only while the static VoicePlayClickListener.isPlaying flag is set. Every
		// other row gets the still icon for its direction.
		if (((ChatActivity) activity).playMsgId != null
				&& ((ChatActivity) activity).playMsgId.equals(message
						.getMsgId()) && VoicePlayClickListener.isPlaying) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.ivVoice.setImageResource(R.anim.voice_from_icon);
			} else {
				holder.ivVoice.setImageResource(R.anim.voice_to_icon);
			}
			AnimationDrawable voiceAnimation = (AnimationDrawable) holder.ivVoice
					.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.ivVoice.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				holder.ivVoice.setImageResource(R.drawable.chatto_voice_playing);
			}
		}

		// The unread dot is shown until the SDK marks the received voice message as listened.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.isListened()) {
				// 隐藏语音未听标志
				holder.ivUnreadVoice.setVisibility(View.INVISIBLE);
			} else {
				holder.ivUnreadVoice.setVisibility(View.VISIBLE);
			}
			System.err.println("it is receive msg");
			// When a received clip is still downloading, a download callback is attached. On
			// success it rebinds the whole list on the UI thread so the row leaves its in-progress
			// state.
			if (message.status == EMMessage.Status.INPROGRESS) {
				System.err.println("!!!! back receive");
				((FileMessageBody) message.getBody())
						.setDownloadCallback(new EMCallBack() {

							@Override
							public void onSuccess() {

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										System.out.println("语音更新成功了");
										notifyDataSetChanged();
									}
								});
							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(int code, String message) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});

							}
						});
			}
		} else {
			// The failure icon is visible only for FAIL. A status outside the three listed cases
			// triggers a send, just as for text.
			switch (message.status) {
			case SUCCESS: // 发送成功
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				holder.staus_iv.setVisibility(View.GONE);
				break;
			default:
				// 发送消息
				sendMsgInBackground(message, holder);
			}

		}
	}

	/**
	 * 发送消息，消息状态更新
	 * 
	 * @param message
	 * @param holder
	 */
	public void sendMsgInBackground(final EMMessage message,
			final ViewHolder holder) {
		// The send is asynchronous. Success and error take the same path, passing the start time
		// to sendEvent2Umeng and refreshing the row through updateSendedView.
		final long start = System.currentTimeMillis();
		// 调用sdk发送异步发送方法
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				sendEvent2Umeng(message, start);

				updateSendedView(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {
				sendEvent2Umeng(message, start);
				updateSendedView(message, holder);
			}
		});
	}

	/**
	 * 发送完成后刷新界面
	 * 
	 * @param message
	 * @param holder
	 */
	private void updateSendedView(final EMMessage message,
			final ViewHolder holder) {
		// Send callbacks can arrive off the UI thread, so the view work is posted with
		// runOnUiThread. notifyDataSetChanged then rebinds every row, which redraws the status
		// icons from message.status.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only video rows hide tv here. No video row reaches sendMsgInBackground from this
				// class's handlers.
				if (message.getType() == EMMessage.Type.VIDEO) {
					holder.tv.setVisibility(View.GONE);
				}
				System.out.println("message status : " + message.status);
				if (message.status == EMMessage.Status.SUCCESS) {
				} else if (message.status == EMMessage.Status.FAIL) {
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 显示收到图片 或者 发送本地图片
	 * 
	 * @param thumbernailPath
	 *            缩略图路径
	 * @param iv
	 *            imageview
	 * @param localFullSizePath
	 *            原图路径
	 * @param remoteDir
	 *            远程路径
	 * @param message
	 * @return
	 */
	private boolean showImageView(final String thumbernailPath,final ImageView iv,
			final String localFullSizePath, String remoteDir,
			final EMMessage message) {
		// first check if the thumbnail image already loaded into cache
		String remote = remoteDir;
		// On a cache hit for the thumbnail path, the cached bitmap is shown and the view is made
		// clickable. Otherwise xUtils binds the full-size local path asynchronously. The return
		// value is true in every case.
		EMLog.d("###", "local = " + localFullSizePath + " remote: " + remote);
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		System.out.println("bitmap=================>"+bitmap);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
		} else {
			System.out.println("走的异步");
			imageOptions = new ImageOptions.Builder().setIgnoreGif(false)
					.build();
			x.image().bind(iv, localFullSizePath, imageOptions);
		}

		return true;

	}

	private void sendEvent2Umeng(final EMMessage data, long start) {
	}

	/**
	 * A new holder is built for every getView call and is never stored as a tag. It only carries
	 * found views to the handlers and to the send callbacks, which touch them after the send
	 * finishes.
	 */
	public static class ViewHolder {
		ImageView ivAvatar;
		TextView tvFriendText;
		TextView tvNickname;
		TextView tvMid;
		ImageView ivPicture;
		ImageView ivCardPhoto;
		ImageView staus_iv;
		TextView tvAck;
		TextView tvDelivered;

		/**
		 * 语音消息对应的控件
		 */
		ImageView ivVoice;
		TextView tvLength;
		ImageView ivUnreadVoice;
		
		 /**
		 * 语音通话对应的控件
		 */
		TextView tvVoiceCallStatus;

		/**
		 * The body text view of text and call-record layouts, found under the id tvRemberName.
		 */
		TextView tv;

	}

}
