/*
 * Binds the messages of one chat conversation, read from the Easemob chat SDK, to list rows that
 * show text, call notices, images and voice clips. Each getView call inflates a fresh row for the
 * message's kind and direction, fills a ViewHolder, sets the avatar, then hands off to a per-type
 * handler. Sent messages still in their created state are sent from inside rendering, and the send
 * or download callbacks refresh the whole list on the UI thread. Avatars come from the local
 * xUtils database or from preferences, and tapping one opens a profile screen, sometimes after a
 * server lookup. The constructor's context must be a ChatNoteOnePersonActivity, because the voice
 * handler casts it to that type.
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
import com.cydanex.entity.Contacts;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.entity.User;
import com.cydanex.my.ChatNoteOnePersonActivity;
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
 * 给至聊一个人的适配器
 *
 */
public class ChatNoteOnePersonMessageAdapter extends BaseAdapter {

	private static final String TAG = "msg";

	// 消息类型
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	/**
	 * Constants 0 to 15 are the row kinds that getItemViewType returns: one sent and one received
	 * kind for each message type. They must stay below getViewTypeCount(), which is 16.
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
	 * IMAGE_DIR is passed as the remote directory for sent images whose local file is missing.
	 */
	public static final String IMAGE_DIR = "chat/image/";
	public static final String VOICE_DIR = "chat/audio/";
	public static final String VIDEO_DIR = "chat/video";

	private String username;
	private LayoutInflater inflater;
	private Activity activity;
	private EMConversation conversation;
	private Context context;
	/**
	 * Both widths are set once in the constructor from the screen width and are used only to size
	 * the voice bubble.
	 */
	private int mMaxItemWith;// 聊天消息气泡最大长度
	private int mMinItemWith;// 聊天消息气泡最小长度

	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	/**
	 * The database handle is opened when the adapter is created. The avatar lookups read the User
	 * and FriendsContacts tables through it.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	private FinalBitmap finalBitmap;
	/**
	 * fmid is shared by every row. setUserAvatar overwrites it for each received one-to-one
	 * message, and the avatar click listener reads it only when tapped.
	 */
	private String fmid;
	/**
	 * This field is rebuilt on each image load, and the newest builder result replaces the old
	 * one.
	 */
	private ImageOptions imageOptions;
	private String gFmid;
	/**
	 * This suffix, placed after the group id, forms part of the preferences lookup for a group
	 * member's photo.
	 */
	private String groupMemberPhotoFlag="groupMemberPhoto";
	private String groupFlag="groupapply";
	

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here. chatType is accepted but not stored.
	 */
	public ChatNoteOnePersonMessageAdapter(Context context, String username,
			int chatType) {
		this.username = username;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.activity = (Activity) context;
		finalBitmap = FinalBitmap.create(context);// 初始化FinalBitmap模块

		// The conversation is looked up once by username. All later counts and items are read live
		// from this object, so new messages appear after refresh().
		this.conversation = EMChatManager.getInstance().getConversation(
				username);
		WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		// On a 1080-pixel-wide screen this gives a maximum of 756 and a minimum of 162 pixels.
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
	}

	public int getCount() {
		// The row count is whatever the conversation reports at each call. The adapter keeps no
		// copy of the message list.
		return conversation.getMsgCount();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public EMMessage getItem(int position) {
		// Positions index straight into the conversation, so position 0 is whichever message the
		// conversation holds first.
		return conversation.getMessage(position);
	}

	public long getItemId(int position) {
		// The row id is the position, so ids change when messages are inserted ahead of a row.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// This matches the 16 MESSAGE_TYPE constants. ListView requires every type returned by
		// getItemViewType to be below this count.
		return 16;
	}

	@Override
	public int getItemViewType(int position) {
		// Text messages are split three ways by extension attributes: a voice call flag, a video
		// call flag, or plain text. Absent flags default to false.
		EMMessage message = conversation.getMessage(position);
		if (message.getType() == EMMessage.Type.TXT) {
			if (message.getBooleanAttribute(
					"is_voice_call", false)) {
				return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL
						: MESSAGE_TYPE_SENT_VOICE_CALL;
			} else if (message.getBooleanAttribute(
					"is_video_call", false)) {
				return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL
						: MESSAGE_TYPE_SENT_VIDEO_CALL;
			}
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT
					: MESSAGE_TYPE_SENT_TXT;
		} else if (message.getType() == EMMessage.Type.IMAGE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE
					: MESSAGE_TYPE_SENT_IMAGE;

		} else if (message.getType() == EMMessage.Type.LOCATION) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION
					: MESSAGE_TYPE_SENT_LOCATION;
		} else if (message.getType() == EMMessage.Type.VOICE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE
					: MESSAGE_TYPE_SENT_VOICE;
		} else if (message.getType() == EMMessage.Type.VIDEO) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO
					: MESSAGE_TYPE_SENT_VIDEO;
		} else if (message.getType() == EMMessage.Type.FILE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE
					: MESSAGE_TYPE_SENT_FILE;
		} else {
			// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows of any other message type are not
			// recycled by the list.
			return -1;// invalid
		}
	}

	/**
	 * 根据消息类型和方向创建item布局
	 */
	private View createViewByMessage(EMMessage message, int position) throws EaseMobException {
		// Only IMAGE and VOICE have layouts of their own. TXT, LOCATION, VIDEO and FILE all fall
		// to the default branch. Among these, calls of either kind share one layout, received
		// group messages get a layout with a nickname line, and every sent non-call message uses
		// the same mine layout.
		switch (message.getType()) {
		case IMAGE: // 图片消息
			return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
					R.layout.item_personal_picture_message_friend, null) : inflater.inflate(
					R.layout.item_personal_picture_message_mine, null);
		case VOICE: // 语音消息
			return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
					R.layout.item_personal_voice_message_friend, null) : inflater.inflate(
					R.layout.item_personal_voice_message_mine, null);
		// The call flags are checked before chat type, so a call notice in a group still uses the
		// call layout.
		default:
			if (message.getBooleanAttribute("is_voice_call", false)
					|| message.getBooleanAttribute("is_video_call", false)) {
				return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
						R.layout.item_personal_voice_call_message_friend, null) : inflater.inflate(
						R.layout.item_personal_voice_call_message_mine, null);
			} else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
						R.layout.item_personal_message_friend_group, null) : inflater.inflate(
						R.layout.item_personal_message_mine, null);
			}
			return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
					R.layout.item_personal_message_friend, null) : inflater.inflate(
					R.layout.item_personal_message_mine, null);
		}
	}


	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The chat type is read once here. It chooses both the avatar source and, inside the
		// handlers, whether a group nickname is shown.
		final EMMessage message = getItem(position);
		EMMessage.ChatType chatType = message.getChatType();
		// The holder is never stored as the row's tag, and the next line replaces convertView with
		// a newly inflated row. As a result, no row view is reused between calls.
		ViewHolder holder = new ViewHolder();// 初始化一个自定义的本地控件集，以便下面使用
		try {
			convertView = createViewByMessage(message, position);// 创建一个View，并且将其与convertView绑定
		} catch (EaseMobException e1) {
			e1.printStackTrace();
		}
//把自定义的item控件集中的holder和convertView给绑定起来
		if (message.getType() == EMMessage.Type.IMAGE) {
			try {
				holder.ivPicture = (ImageView) convertView.findViewById(R.id.ivImage);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
			} catch (Exception e) {
			}

		} else if (message.getType() == EMMessage.Type.TXT) {
			try {
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
				holder.tv = (TextView) convertView.findViewById(R.id.tvRemberName);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
			} catch (Exception e) {
			}
			if (message.getBooleanAttribute(
					"is_voice_call", false)
					|| message.getBooleanAttribute(
							"is_video_call", false)) {
				holder.tvVoiceCallStatus = (TextView) convertView
						.findViewById(R.id.tvVoiceCallStatus);
			}

		} else if (message.getType() == EMMessage.Type.VOICE) {
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
			// In the voice layouts, the view with id tvRemberName is the voice icon, which is why
			// it is cast to ImageView here while text rows cast the same id to TextView.
			holder.ivVoice = (ImageView) convertView.findViewById(R.id.tvRemberName);
			holder.tvLength = (TextView) convertView.findViewById(R.id.tvLength);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msgStatus);
			holder.tvAck = (TextView) convertView.findViewById(R.id.tvAck);
			holder.tvDelivered = (TextView) convertView.findViewById(R.id.tvDelivered);
			holder.ivUnreadVoice = (ImageView) convertView.findViewById(R.id.ivUnreadVoice);

		} else {
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
		}
		if (chatType == EMMessage.ChatType.GroupChat
				&& message.direct == EMMessage.Direct.RECEIVE) {
		}

			// Every row gets an avatar. Group rows use the group member lookup, and all other chat
			// types use the one-to-one lookup.
			if (chatType == EMMessage.ChatType.GroupChat) {
				setGroupMemberAvatar(message,holder.ivAvatar);
			} else {
				setUserAvatar(message,holder.ivAvatar);
			}
			

		// VIDEO and FILE rows get only the avatar, and LOCATION and other types fall to default,
		// so their bodies are left as inflated.
		switch (message.getType()) {
		// 根据消息type显示item
		case TXT: // 文本消息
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
		case VIDEO: // 视频消息
			break;
		case IMAGE: // 图片消息
			handleImageMessage(message, holder, position, convertView);
			break;
		case VOICE: // 语音消息
			handleVoiceMessage(message, holder, position, convertView);
			break;
		case FILE: // 一般文件消息
			break;
		default:
			// not supported
		}

		return convertView;
	}

	/**
	 * 设置群聊用户头像
	 */
	private void setGroupMemberAvatar(final EMMessage message,
			ImageView ivAvatar) {
		// Sent messages show the local user's own photo from the User table. A received group
		// message takes its photo path from preferences, looked up with the sender id and the
		// group id plus a suffix.
		if (message.direct == EMMessage.Direct.SEND) {
			try {
				// Each User row starts a display into the same ImageView. With no rows, the view
				// keeps the layout's default image.
				List<User> listUserInfo = db.selector(User.class).findAll();
				for (int i = 0; i < listUserInfo.size(); i++) {
					String userPhoto = listUserInfo.get(i).getPhoto();
					finalBitmap.display(ivAvatar, "http://api.example/"+userPhoto);
				}

				// Tapping one's own avatar opens the detail screen with flag MemberManage and no
				// member id.
				ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, FriendDetailInfoActivity.class);
						intent.putExtra("flag", "MemberManage");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} catch (DbException e) {
				e.printStackTrace();
			}

		} else {
			
			System.out.println("message==============="+">"+message.getFrom());
			System.out.println("pre=========================="+PreferencesUtil.getString(context, message.getFrom(),message.getTo()+groupMemberPhotoFlag));
			
			System.out.println("to==================>"+message.getTo());
				// The photo path is appended to a fixed host prefix. If preferences hold nothing
				// for this sender in this group, the URL ends with whatever PreferencesUtil
				// returns as its default.
				finalBitmap.display(ivAvatar, "http://api.example/"+PreferencesUtil.getString(context, message.getFrom(),message.getTo()+groupMemberPhotoFlag));	
			
			ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The sender id is fetched from the server when the avatar is tapped, not
						// when the row is drawn, so every tap makes a new request.
						getFirendInfo(message.getFrom());

					}
				});
		}

	}

	/**
	 * 获取好友资料请求
	 */
	protected void getFirendInfo(final String from) {
		// The request asks the server about the relation between the logged-in member
		// (Contacts.mid) and the tapped sender. The reply decides which profile screen opens.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();// 首先要添加的参数
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", from);
		// The request sends the JSON string built from the two ids under "p", and the session id
		// under "s".
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params=======>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Friends/getFriendInfo", params,new AjaxCallBack<String>(context) {
					public void onSuccess(String result) {
						super.onSuccess(result);
						System.out.println("打印的+===========>"+result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// A result of 1 means success. Any other value shows the server's msg
							// text in a long toast, since Toast duration 1 is LENGTH_LONG.
							if (1 == jsonObject.getInt("result")) {
								JSONObject jsonData = jsonObject.getJSONObject("data");
								String type = jsonData.getString("type");
								System.out.println("type======>"+type);

								// Type "1" opens the friend detail screen with the fields
								// returned, and type "2" opens the new-friend screen with a fixed
								// search source. Any other type does nothing. If a listed field is
								// absent, the JSONException is caught below, so no screen opens.
								if (type.equals("1")) {
									Intent intent = new Intent(context, FriendDetailInfoActivity.class);
									intent.putExtra("nickname",jsonData.getString("nickname"));
									intent.putExtra("remark",jsonData.getString("rmark"));
									intent.putExtra("city",jsonData.getString("city"));
									intent.putExtra("grade",jsonData.getString("grade"));
									intent.putExtra("fmid",jsonData.getString("fmid"));
									intent.putExtra("source",jsonData.getString("source"));
									intent.putExtra("photo",jsonData.getString("photo"));
									intent.putExtra("flag","NewFriends");
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								} else if(type.equals("2")) {
									Intent intent = new Intent(context,NewFriendsDetailsActivity.class);
									intent.putExtra("nickname",jsonData.getString("nickname"));
									intent.putExtra("mid",jsonData.getString("mid"));
									intent.putExtra("city",jsonData.getString("city"));
									intent.putExtra("province",jsonData.getString("province"));
									intent.putExtra("county",jsonData.getString("county"));
									intent.putExtra("photo",jsonData.getString("photo"));
									intent.putExtra("source_type", "1");
									intent.putExtra("source", "搜索美号");
									intent.putExtra("verify", jsonData.getString("verify"));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
							} else {
								Toast.makeText(context, jsonObject.getString("msg"), 1).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 设置Chat单聊用户头像
	 */
	private void setUserAvatar(final EMMessage message, ImageView imageView) {
		// For sent messages this matches the group version: the own photo comes from the User
		// table, and a tap opens MemberManage.
		if (message.direct == EMMessage.Direct.SEND) {
			try {
				List<User> listUserInfo = db.selector(User.class).findAll();
				for (int i = 0; i < listUserInfo.size(); i++) {
					String userPhoto = listUserInfo.get(i).getPhoto();
					finalBitmap.display(imageView, "http://api.example/"+userPhoto);
				}

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,FriendDetailInfoActivity.class);
						intent.putExtra("flag", "MemberManage");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} catch (DbException e) {
				e.printStackTrace();
			}

		} else {
			try {
				// A received message's avatar comes from FriendsContacts rows whose fmid equals
				// the sender id. If there is no such row, the avatar stays unchanged and the
				// shared fmid field keeps its previous value.
				List<FriendsContacts> list = db.selector(FriendsContacts.class).where("fmid", "=", message.getFrom()).findAll();
				for (int i = 0; i < list.size(); i++) {
					String photo = list.get(i).getPhoto();
					// This write to the shared field is what the click listener below will send. A
					// later row bound for another sender replaces it before the tap.
					fmid = list.get(i).getFmid();

					finalBitmap.display(imageView, "http://api.example/"+ photo);
				}
					// The listener is attached even when no contact row matched. In that case it
					// opens the detail screen with the last stored fmid, which is null before any
					// match.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context,
									FriendDetailInfoActivity.class);
							intent.putExtra("flag", "message");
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
			int position) throws JSONException {
		// Both search starts are 0, so the test only asks whether the text contains '[' and ']'
		// anywhere, in any order. For example, "a]b[" passes.
		int starts=0;
		int end=0;
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		String text=txtBody.getMessage();
		// Text with brackets is rendered through ExpressionUtil, and the card attribute is never
		// checked in this branch. Other text goes through SmileUtils and may then be replaced by a
		// card summary.
		if(text.indexOf("[", starts)!=-1&&text.indexOf("]",end)!=-1){
			System.out.println("有中括号");
			// The pattern matches a '[' then one or more characters other than ']' and then ']'.
			// In "hi [a] x" it matches "[a]", while "[]" is not matched.
			String zhengze="\\[[^\\]]+\\]"; 
			try {
				 SpannableString spannableString = ExpressionUtil.getExpressionString(context, text,zhengze);  
				holder.tv.setText(spannableString);
				if (message.direct == EMMessage.Direct.RECEIVE
						&& message.getChatType() == EMMessage.ChatType.GroupChat) {
					holder.tvNickname.setText(PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName")+":");
					System.out.println("nickname==============>"+PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}}else{
		// 内容转成span
		Spannable span = SmileUtils.getSmiledText(context,txtBody.getMessage());
		// 设置内容
		// This runs before the card branch, which replaces it for card messages.
		holder.tv.setText(span, TextView.BufferType.SPANNABLE);
			try {
				// getStringAttribute declares EaseMobException; it is caught right here so the
				// span above stays applied.
				if (message.getStringAttribute("type").equals("card")) {
					JSONObject jo=new JSONObject(message.getStringAttribute("data"));
					System.out.println("看看===========>"+jo);
					System.out.println("拿出来的mid==========>"+jo.getString("mid")+" "+jo.getString("nickname"));
					holder.tv.setText("美号:"+jo.getString("mid")+" 昵称:"+jo.getString("nickname"));
				}
				
				
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		
		// The group nickname is read from preferences with the sender id and the group id plus the
		// groupMemberNickName suffix, and a colon is appended.
		if (message.direct == EMMessage.Direct.RECEIVE
				&& message.getChatType() == EMMessage.ChatType.GroupChat) {
			holder.tvNickname.setText(PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName")+":");
			System.out.println("nickname==============>"+PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName"));
		}}
		// The three known states leave the row alone. A sent message in any other state, such as
		// freshly created, is sent from here, so it is sent as soon as its row is drawn.
		if (message.direct == EMMessage.Direct.SEND) {
			// 设置状态
			switch (message.status) {
			case SUCCESS: // 发送成功
				break;
			case FAIL: // 发送失败
				break;
			case INPROGRESS: // 发送中
				break;
			default:
				// 发送消息
				sendMsgInBackground(message, holder);
			}
		}
	}

	/**
	 * Voice and video call notices both show the text body in the status view found in getView.
	 * That view is looked up only for rows with a call flag.
	 */
	private void handleCallMessage(EMMessage message, ViewHolder holder,
			int position) {
		System.out.println("走实时语音方法");
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		holder.tvVoiceCallStatus.setText(txtBody.getMessage());
	}

	/**
	 * 图片消息
	 *
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleImageMessage(EMMessage message, ViewHolder holder,
			int position, View convertView) {
		if (message.direct == EMMessage.Direct.RECEIVE) {
			try {
				System.out.println("拓展消息============>" + message.getStringAttribute("type"));
				// If the type attribute is absent, the EaseMobException is caught below and a
				// received image row shows nothing. An attribute holding anything other than
				// emoticon takes the gallery branch.
				if (message.getStringAttribute("type").equals("emoticon")) {
					System.out.println("收到自定义表情");
					ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
					System.out.println("imgBody==============>" + imgBody);
					String fileName = imgBody.getFileName();
						String str1 = fileName + ".jpg";
						String str2 = imgBody.getThumbnailUrl();
						
					String thumbnailPath="";
					// Custom emoticons are shown from a local folder under Constant.SDPATH, with
					// the file named by the message's data attribute, not from the image body.
					showImageView(thumbnailPath, holder.ivPicture, Constant.SDPATH+"cydanex/expandDynamicExpression/"
					+ message.getStringAttribute("data"),imgBody.getRemoteUrl(), message);
					if (message.getChatType() == EMMessage.ChatType.GroupChat) {
						holder.tvNickname.setText(PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName")+":");
					}
				} else {
					System.out.println("收到图库");
					ImageMessageBody imgBody = (ImageMessageBody) message.getBody();//获得消息对象
					String filePath = imgBody.getLocalUrl();//获得本地地址
					String thumbRemoteUrl = imgBody.getThumbnailUrl();
					System.out.println("接收方本地url============>" + filePath);
					imageOptions = new ImageOptions.Builder()// 拿到图片设置对象
							.setIgnoreGif(false).build();
					String remotePath = imgBody.getRemoteUrl();
					String thumbImagePath = ImageUtils.getThumbnailImagePath(thumbRemoteUrl);
					// Received gallery images are loaded off the UI thread by LoadImageTask. It is
					// given the thumbnail path derived from the thumbnail URL, the remote URL, the
					// chat type, the target view, the activity and the message.
					new LoadImageTask().execute(ImageUtils.getThumbnailImagePath(thumbRemoteUrl), "", remotePath, message.getChatType(),holder.ivPicture, activity, message);
				}

			} catch (EaseMobException e) {
				e.printStackTrace();
			}

		} else {
			ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
			String filePath = imgBody.getLocalUrl();
			System.out.println("发送方的本地url哈哈==============>" + filePath);
			// Both branches pass the same local path, so a sent image is always bound from its
			// local file path. The branches differ only in the directory argument.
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
	 * @param convertView
	 */
	private void handleVoiceMessage(final EMMessage message, ViewHolder holder,
			int position, View convertView) {
		System.out.println("走的是语音方法");
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();

		// The length is increased by one before the seconds mark is added. The addition runs first
		// because it is left of the string, so a length of 4 shows 5".
		holder.tvLength.setText(voiceBody.getLength() + 1 + "\"");
		ViewGroup.LayoutParams lParams = holder.ivVoice.getLayoutParams();
		// The width grows linearly from the minimum: width = min + max / 60 × length. With min 162
		// and max 756, a 10-second clip is 162 + 12.6 × 10 = 288 pixels, and a 60-second clip
		// reaches 918.
		lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f
				* voiceBody.getLength());
		holder.ivVoice.setLayoutParams(lParams);
		// The click listener owns playback and is given this adapter so it can refresh rows when
		// playback changes.
		holder.ivVoice.setOnClickListener(new ChatNoteOnePersonVoicePlayClickListener(message,
						holder.ivVoice, holder.ivUnreadVoice, this, activity,	username));
		// A row animates only if it is the activity's current playing message and the listener's
		// static isPlaying flag is set. All other rows show the still icon for their direction.
		if (((ChatNoteOnePersonActivity) activity).playMsgId != null
				&& ((ChatNoteOnePersonActivity) activity).playMsgId.equals(message.getMsgId())
				&& ChatNoteOnePersonVoicePlayClickListener.isPlaying) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.ivVoice.setImageResource(R.anim.voice_from_icon);
			} else {
				holder.ivVoice.setImageResource(R.anim.voice_to_icon);
			}
			// setImageResource with an animation resource makes the drawable an AnimationDrawable,
			// so this cast holds only in this branch.
			AnimationDrawable voiceAnimation = (AnimationDrawable) holder.ivVoice.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.ivVoice.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				holder.ivVoice.setImageResource(R.drawable.chatto_voice_playing);
			}

		}

		if (message.direct == EMMessage.Direct.RECEIVE) {
			// The unread dot hides once the SDK marks the voice message as listened.
			if (message.isListened()) {
				holder.ivUnreadVoice.setVisibility(View.INVISIBLE);
			} else {
				holder.ivUnreadVoice.setVisibility(View.VISIBLE);
			}
			System.err.println("it is receive msg");
			// While a received clip is still downloading, a callback is attached. On success it
			// refreshes the list on the UI thread so the row redraws, and errors change nothing.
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
			// For sent clips the failure icon shows only on FAIL. As with text, any state outside
			// the three listed starts the send.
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
	 * 发送消息
	 *
	 * @param message
	 * @param holder
	 */
	public void sendMsgInBackground(final EMMessage message,
			final ViewHolder holder) {
		// start is taken before the asynchronous send and is passed to sendEvent2Umeng from both
		// outcomes.
		final long start = System.currentTimeMillis();
		// 调用sdk发送异步发送方法
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				sendEvent2Umeng(message, start);
				updateSendedView(message, holder);

			}

			// Success and error take the same path, so either way the row redraws with the
			// message's new status.
			@Override
			public void onError(int code, String error) {
				sendEvent2Umeng(message, start);
				updateSendedView(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});

	}

	private void sendEvent2Umeng(EMMessage message,
			long start) {
	}

	/**
	 * 更新ui上消息发送状态
	 *
	 * @param message
	 * @param holder
	 */
	private void updateSendedView(final EMMessage message,
			final ViewHolder holder) {
		// The work is posted to the main thread, because adapter refreshes and view changes must
		// happen there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (message.getType() == EMMessage.Type.VIDEO) {
					holder.tv.setVisibility(View.GONE);
				}
				System.out.println("message status : " + message.status);
				if (message.status == EMMessage.Status.SUCCESS) {
				} else if (message.status == EMMessage.Status.FAIL) {
				} else {
				}
				// The whole list is refreshed rather than one row, and getView rebuilds each
				// visible row from its message's current status.
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * The thumbnail path is used only as the ImageCache key. On a miss, the full-size local path
	 * is bound through xUtils with GIF playback allowed.
	 */
	private boolean showImageView(final String thumbernailPath,
			final ImageView iv, final String localFullSizePath,
			String remoteDir, final EMMessage message) {
		String remote=remoteDir;
		// first check if the thumbnail image already loaded into cache
		EMLog.d("###", "local = " + localFullSizePath + " remote: " + remote);
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		System.out.println("bitmap=================>"+bitmap);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
		} else {
			System.out.println("走的异步");
			imageOptions = new ImageOptions.Builder()
					.setIgnoreGif(false).build();
			x.image().bind(iv,localFullSizePath,imageOptions);
		}
		// The result is always true, and no caller in this adapter reads it.
		return true;
	}

	/**
	 * One holder is made for each getView call and dropped afterward. Only the fields that match
	 * the row's layout are set, and the rest stay null.
	 */
	public static class ViewHolder {
		ImageView ivAvatar;
		ImageView ivPicture;
		TextView tvMid;
		TextView tvFriendText;
		TextView tvVoiceCallStatus;
		TextView tv;
		TextView tvNickname;
		ImageView staus_iv;
		TextView tvLength;
		ImageView ivVoice;
		ImageView ivUnreadVoice;
		TextView tvAck;
		TextView tvDelivered;
	}
}
