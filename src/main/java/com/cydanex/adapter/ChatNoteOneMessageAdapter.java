/*
 * Feeds a chat ListView with the messages of one chat SDK conversation. It reads the count and the
 * items straight from that conversation, so refresh() or notifyDataSetChanged() is enough to show
 * new messages. getView picks a layout by message type, direction and chat type, fills a fresh
 * ViewHolder and sets the avatar from the local database, preferences or a remote path. It then
 * hands the row to the text, call, image or voice handler. The text and voice handlers send
 * outgoing messages that are still in their initial status, and send or download callbacks redraw
 * the list on the UI thread.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Status;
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
import com.cydanex.group.ChatNoteOneActivity;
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

public class ChatNoteOneMessageAdapter extends BaseAdapter {

	private static final String TAG = "msg";
	
	
	
	private String groupMemberPhotoFlag="groupMemberPhoto";
	
	private String groupFlag = "groupapply";
	
	/**
	 * Row type ids 0 to 15, one received and one sent variant per kind; getViewTypeCount must stay
	 * equal to the number of ids, here 16.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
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
     * IMAGE_DIR is passed as the remote directory for sent images, but showImageView only logs
     * that value.
     */
    public static final String VOICE_DIR = "chat/audio/";
    public static final String VIDEO_DIR = "chat/video";
    public static final String IMAGE_DIR = "chat/image/";


    private String username;
	private String fmid;
	/**
	 * Voice bubble width bounds in pixels, set once in the constructor from the screen width and
	 * used by handleVoiceMessage.
	 */
	private int mMaxItemWith;
	private int mMinItemWith;
	private Map<String, Timer> timers = new Hashtable<String, Timer>();

	private LayoutInflater inflater;
	private Activity activity;
	private Context context;
	private EMConversation conversation;

	/**
	 * The context must be an Activity, because it is cast for runOnUiThread and, in voice rows, to
	 * ChatNoteOneActivity. The db field is set by its initializer before this body runs.
	 */
	public ChatNoteOneMessageAdapter(Context context, String username, int chatType) {
		this.username = username;
		this.context = context;
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		finalBitmap = FinalBitmap.create(context);
		
		// getCount and getItem read this conversation on every call, so the adapter holds no copy
		// of the messages.
		this.conversation = EMChatManager.getInstance().getConversation(username);
		
		WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    wManager.getDefaultDisplay().getMetrics(outMetrics);
	    // On a screen 1080 pixels wide this gives a maximum of 756 and a minimum of 162.
	    mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
	    mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
	}

	@Override
	public int getCount() {
		return conversation.getMsgCount();
	}

	/**
	 * 获取item类型数
	 */
	@Override
	public int getViewTypeCount() {
		// Matches the 16 MESSAGE_TYPE ids, 0 to 15, that getItemViewType returns.
		return 16;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	

	/**
	 * 获取item类型
	 */
	@Override
	public int getItemViewType(int position) {
		// Text messages are split three ways by the is_voice_call and is_video_call attributes.
		// Every other kind maps only by direction.
		EMMessage message = conversation.getMessage(position);
		if (message.getType() == EMMessage.Type.TXT) {
			if (message.getBooleanAttribute("is_voice_call", false)){
				return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
			}else if(message.getBooleanAttribute("is_video_call", false)){
				return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
			}else{
				 return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
			}
			
		}
		if (message.getType() == EMMessage.Type.IMAGE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;

		}
		if (message.getType() == EMMessage.Type.LOCATION) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
		}
		if (message.getType() == EMMessage.Type.VOICE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
		}
		if (message.getType() == EMMessage.Type.VIDEO) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
		}
		if (message.getType() == EMMessage.Type.FILE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
		}
		// -1 equals AdapterView's ignore type, so rows of any other kind are not recycled by the
		// list.
		return -1;// invalid
	}

	/**
	 * TXT and every type not listed fall to the default branch. There call messages get the call
	 * layout, received group text gets the group layout showing a nickname, and anything sent uses
	 * the same "mine" layout in both chat types.
	 */
	private View createViewByMessage(EMMessage message, int position) throws EaseMobException {
		switch (message.getType()) {
		// 根据消息type显示item
		case IMAGE: // 图片
			return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
					R.layout.item_personal_picture_message_friend, null) : inflater.inflate(
					R.layout.item_personal_picture_message_mine, null);
		case VOICE: // 语音
			return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
					R.layout.item_personal_voice_message_friend, null) : inflater.inflate(
					R.layout.item_personal_voice_message_mine, null);
		default:
			if (message.getBooleanAttribute("is_voice_call", false)
					|| message.getBooleanAttribute("is_video_call", false)) { // 语音，视频通话
				return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
						R.layout.item_personal_voice_call_message_friend, null) : inflater.inflate(
						R.layout.item_personal_voice_call_message_mine, null);
			} else { // 文本消息,群聊
				return message.getChatType() == ChatType.GroupChat ? message.direct == EMMessage.Direct.RECEIVE ? inflater
						.inflate(R.layout.item_personal_message_friend_group, null) : inflater.inflate(
						R.layout.item_personal_message_mine, null) : message.direct == EMMessage.Direct.RECEIVE ? inflater
						.inflate(R.layout.item_personal_message_friend, null) : inflater.inflate(
						R.layout.item_personal_message_mine, null);
			}

		}

	}

	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row is always inflated anew by createViewByMessage, so the passed convertView is
		// replaced and a new ViewHolder is built on each call rather than kept as a tag.
		final EMMessage message = getItem(position);
		
		
		final ChatType chatType = message.getChatType();
		ViewHolder holder = new ViewHolder();
		
		try {
			convertView = createViewByMessage(message, position);
		} catch (EaseMobException e1) {
			e1.printStackTrace();
		}

		if (message.getType() == EMMessage.Type.IMAGE) {
			try {
				// These lookups are wrapped so that a layout missing one of the views does not
				// stop the row; that field simply stays null.
				holder.ivPicture = ((ImageView) convertView.findViewById(R.id.ivImage));
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
			}catch (Exception e) {
				
			}
			
		}else if (message.getType() == EMMessage.Type.TXT) {
			
			try {
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
				holder.tv = (TextView) convertView.findViewById(R.id.tvRemberName);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
			}catch (Exception e) {
			}
			
			// Only call rows have the status text view; the handler below depends on it being
			// found.
			if (message.getBooleanAttribute("is_voice_call", false)
					|| message.getBooleanAttribute("is_video_call", false)) {

				holder.tvVoiceCallStatus = (TextView) convertView.findViewById(R.id.tvVoiceCallStatus);
				
			}

		} else if (message.getType() == EMMessage.Type.VOICE) {
			
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
			holder.ivVoice = (ImageView) convertView.findViewById(R.id.tvRemberName);
			holder.tvLength = (TextView) convertView.findViewById(R.id.tvLength);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msgStatus);
			holder.tvAck = (TextView) convertView.findViewById(R.id.tvAck);
			holder.tvDelivered = (TextView) convertView.findViewById(R.id.tvDelivered);
			holder.ivUnreadVoice = (ImageView) convertView.findViewById(R.id.ivUnreadVoice);
		}
		
		if (chatType == ChatType.GroupChat) {
			boolean isSelf = (message.direct == EMMessage.Direct.RECEIVE);
		}
		
		// Group rows take the sender's photo from preferences, while single-chat rows look the
		// sender up in the FriendsContacts table.
		if (chatType == ChatType.GroupChat) {
			
			setGroupMemberAvatar(message,holder.ivAvatar);
		}else {
			setUserAvatar(message,holder.ivAvatar);
		}
		
		switch (message.getType()) {
		
		case TXT:
			if (message.getBooleanAttribute("is_voice_call", false)
					|| message.getBooleanAttribute("is_video_call", false)) {
				handleCallMessage(message, holder, position);
			} else {
				try {
					handleTextMessage(message, holder, position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case IMAGE:
			handleImageMessage(message, holder, position, convertView);
			break;
		case VOICE:
			handleVoiceMessage(message, holder, position, convertView);
			break;
		default:
			break;
		}

		return convertView;
	}

	private FinalBitmap finalBitmap;
	
	// 设置发送者的头像
	private void setGroupMemberAvatar(final EMMessage message, final ImageView ivAvatar) {
		
		
		// A sent message shows the logged-in user's photo. Each stored User row's photo is
		// requested into the same view in turn.
		if (message.direct == EMMessage.Direct.SEND) {
			
			try {
				List<User> listUserInfo = db.selector(User.class).findAll();
				for (int i = 0; i < listUserInfo.size(); i++) {
					String photo = listUserInfo.get(i).getPhoto();
					finalBitmap.display(ivAvatar, "http://service.example/"+photo);
				}
				// Tapping one's own avatar opens the detail screen with the flag "MemberManage"
				// and no member id.
				ivAvatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FriendDetailInfoActivity.class);
						intent.putExtra("flag", "MemberManage");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}else{
			System.out.println("message===============>"+message.getFrom());
			System.out.println("pre=========================="+PreferencesUtil.getString(context, message.getFrom(), message.getTo()+groupMemberPhotoFlag));
			System.out.println("to==================>"+message.getTo());
			// The received sender's photo path comes from PreferencesUtil, keyed by the sender id
			// and the group id joined with the groupMemberPhoto suffix. It is appended to the
			// service base address.
			finalBitmap.display(ivAvatar, "http://service.example/"+PreferencesUtil.getString(context, message.getFrom(), message.getTo()+groupMemberPhotoFlag));
			ivAvatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		
					// Group senders may not be friends, so the tap first asks the server which
					// kind of profile to open.
					getFirendInfo(message.getFrom());
					
					
				}
			});
		}
	}

	
	
	


	/**
	 * Posts the current user's mid and the sender id as a JSON string under "p" and the session id
	 * under "s". The reply decides which screen starts; both screens use FLAG_ACTIVITY_NEW_TASK.
	 */
	protected void getFirendInfo(String from) {
		
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
		httpParamsUtil.put("mid", Contacts.mid);
		httpParamsUtil.put("fmid", from);
		ajaxParams.put("p", httpParamsUtil.getJsonStr());
		System.out.println("params=======>"+ajaxParams);
		ajaxParams.put("s", Contacts.session_id);
		finalHttp.post("https://service.example/account/Friends/getFriendInfo",  ajaxParams,new AjaxCallBack<String>(context){ 
			@Override 
			public void onSuccess(String t) {
				super.onSuccess(t); 
				System.out.println("打印的+===========>"+t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					// A result other than 1 shows the server's msg as a toast. A JSONException
					// from a missing field is only logged, and no screen opens.
					if (1 == jsonObject.getInt("result")) {
						JSONObject data = jsonObject.getJSONObject("data");
						
						String type = data.getString("type");
						System.out.println("type======>"+type);
						// type "1" opens the friend detail screen with the friend's fields and the
						// flag "NewFriends". type "2" opens the new-friend screen with the
						// stranger's fields for adding them. Any other type does nothing.
						if (type.equals("1")) {
							Intent intent = new Intent(context, FriendDetailInfoActivity.class);
							intent.putExtra("nickname", data.getString("nickname"));
							intent.putExtra("remark", data.getString("rmark"));
							intent.putExtra("city", data.getString("city"));
							intent.putExtra("grade", data.getString("grade"));
							intent.putExtra("fmid", data.getString("fmid"));
							intent.putExtra("source", data.getString("source"));
							intent.putExtra("photo", data.getString("photo"));
							intent.putExtra("flag", "NewFriends");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (type.equals("2")) {
							Intent intent = new Intent(context, NewFriendsDetailsActivity.class);
							intent.putExtra("nickname", data.getString("nickname"));
							intent.putExtra("mid", data.getString("mid"));
							intent.putExtra("city", data.getString("city"));
							intent.putExtra("province", data.getString("province"));
							intent.putExtra("county", data.getString("county"));
							intent.putExtra("photo", data.getString("photo"));
							intent.putExtra("source_type", "1");
							intent.putExtra("source", "搜索美号");
							intent.putExtra("verify", data.getString("verify"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						
						
						
					}else {
						Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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
	 * Database handle shared by both avatar methods; created when the adapter is constructed.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	private String gFmid;
	private ImageOptions imageOptions;
	// 设置用户头像
	private void setUserAvatar(EMMessage message, ImageView imageView) {
	
		// Same own-avatar handling as in setGroupMemberAvatar.
		if (message.direct == EMMessage.Direct.SEND) {
			
			try {
				List<User> listUserInfo = db.selector(User.class).findAll();
				for (int i = 0; i < listUserInfo.size(); i++) {
					String photo = listUserInfo.get(i).getPhoto();
					finalBitmap.display(imageView, "http://service.example/"+photo);
				}
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FriendDetailInfoActivity.class);
						intent.putExtra("flag", "MemberManage");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}else{
		
		
			try {
				// Looks up local friends whose fmid equals the sender id. With no match, no photo
				// is requested.
				List<FriendsContacts> list = db.selector(FriendsContacts.class).where("fmid", "=", message.getFrom()).findAll();
				for (int i = 0; i < list.size(); i++) {
					String photo = list.get(i).getPhoto();
					// fmid is an adapter field, not kept per row. The click listener reads it at
					// tap time, so it holds the value stored by the most recent bind with a match.
					fmid = list.get(i).getFmid();
					finalBitmap.display(imageView, "http://service.example/"+photo);
				}
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FriendDetailInfoActivity.class);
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
	 * 文本消息布局
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @throws JSONException 
	 */
	private void handleTextMessage(EMMessage message, ViewHolder holder, int position) throws JSONException {
		
		int start = 0 ;
		
		int end = 0 ;
		
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		
		String text = txtBody.getMessage();
		
		
		// Both searches start at index 0, so any "[" together with any "]" anywhere in the text,
		// in either order, sends it to the expression path.
		if (text.indexOf("[", start) != -1 && text.indexOf("]", end) != -1) {
			System.out.println("有中括号");
			// Matches bracketed tokens such as "[smile]", which ExpressionUtil turns into images.
			String zhengze = "\\[[^\\]]+\\]";
			try {
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, text, zhengze);
				holder.tv.setText(spannableString);
				// Only received group rows show a sender nickname. It is read via PreferencesUtil
				// from the sender id and the group id joined with the groupMemberNickName suffix,
				// followed by a colon.
				if (message.direct == EMMessage.Direct.RECEIVE&&message.getChatType()==ChatType.GroupChat) {
					
					
					holder.tvNickname.setText(PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName")+":");
					System.out.println("nickname==============>"+PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else {
			 
			Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
			try {
				// A "card" message replaces the body with the mid and nickname from its JSON data
				// attribute. If reading the type attribute throws, the smiley text is kept. A
				// JSONException from the data propagates to getView before the text is set.
				if (message.getStringAttribute("type").equals("card")) {
					
					JSONObject jo = new JSONObject(message.getStringAttribute("data"));
					
					System.out.println("看看===========>"+jo);
					System.out.println("拿出来的mid==========>"+jo.getString("mid")+" "+jo.getString("nickname"));
					
					
					span = new SpannableString("美号:"+jo.getString("mid")+" "+"昵称:"+jo.getString("nickname")); 
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			
			holder.tv.setText(span, BufferType.SPANNABLE);
			if (message.direct == EMMessage.Direct.RECEIVE&&message.getChatType()==ChatType.GroupChat) {
				
				
				holder.tvNickname.setText(PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName")+":");
				System.out.println("nickname==============>"+PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName"));
			}
		}
		
		// Only outgoing messages are checked. SUCCESS, FAIL and INPROGRESS leave the row as it is.
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case SUCCESS: // 发送成功
				break;
			case FAIL: // 发送失败
				break;
			case INPROGRESS: // 发送中
				break;
			// Any other status, such as a newly created message, is sent from here, so drawing the
			// row is what starts the send.
			default:
				// 发送消息
				sendMsgInBackground(message, holder);
			}
		}
	}

	/**
	 * 语音通话消息布局
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleCallMessage(EMMessage message, ViewHolder holder, int position) {
		System.out.println("走实时语音方法");
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		// The call row shows the message body text as its status.
		holder.tvVoiceCallStatus.setText(txtBody.getMessage());
	}

	/**
	 * 图片消息布局
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleImageMessage(final EMMessage message, final ViewHolder holder, int position, View convertView) {
		// Received images split on the "type" attribute. If reading it throws, the row gets no
		// image.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			
				try {
					System.out.println("拓展消息============>"+message.getStringAttribute("type"));
					
					
					//走自定义表情
					if (message.getStringAttribute("type").equals("emoticon")) {
						System.out.println("收到自定义表情");
						ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
						System.out.println("imgBody==============>"+imgBody);
						StringBuilder sbUrl = new StringBuilder(imgBody.getFileName());
						
						String thumbnailUrl = imgBody.getThumbnailUrl();
						String thumbnailPath = "";
						showImageView(thumbnailPath, holder.ivPicture,Constant.SDPATH+"cydanex/expandDynamicExpression/"+message.getStringAttribute("data"),
								imgBody.getRemoteUrl(), message);
						
						// Group emoticon rows also show the sender nickname, read the same way as
						// for text rows.
						if (message.getChatType()==ChatType.GroupChat) {
							holder.tvNickname.setText(PreferencesUtil.getString(context, message.getFrom(), message.getTo()+"groupMemberNickName")+":");
						}
						
						
					}else {
						System.out.println("收到图库");
						ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
						final String filePath = imgBody.getLocalUrl();
						final String thumbRemoteUrl = imgBody.getThumbnailUrl();
						System.out.println("接收方本地url============>"+filePath);
						
						imageOptions = new ImageOptions.Builder()  
								  //设置忽略gif图片  
								  .setIgnoreGif(false)
								  .build();
						
						
						final String remotePath = imgBody.getRemoteUrl();
						String thumbnailPath2 = ImageUtils.getThumbnailImagePath(thumbRemoteUrl);
						
						// Other received images go to LoadImageTask with the thumbnail path
						// derived from the thumbnail URL, the remote URL, the chat type, the
						// target view, the activity and the message.
						new LoadImageTask().execute(ImageUtils.getThumbnailImagePath(thumbRemoteUrl), "", remotePath, message.getChatType(), holder.ivPicture, activity, message);
					}
					
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			
		} else {// 发送的消息
					ImageMessageBody imgBody = (ImageMessageBody) message.getBody();

					String filePath = imgBody.getLocalUrl();
					
					System.out.println("发送方的本地url哈哈==============>"+filePath);

					// Both branches bind the same local path. The second differs only in the
					// remote directory, which showImageView just logs.
					if (filePath != null && new File(filePath).exists()) {
						showImageView("", holder.ivPicture,filePath, null, message);
						
					} else {
						showImageView("", holder.ivPicture, filePath, IMAGE_DIR, message);
					}
				}
			
			
		
	}

	/**
	 * 语音消息布局
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleVoiceMessage(final EMMessage message, final ViewHolder holder, final int position, View convertView) {
		System.out.println("走的是语音方法");
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();

		// Integer addition happens before the concatenation, so a length of 4 displays as 5
		// followed by a double quote.
		holder.tvLength.setText(voiceBody.getLength() + 1 + "\"");
		ViewGroup.LayoutParams lParams = holder.ivVoice.getLayoutParams();
		// The width grows linearly from the minimum. With min 162, max 756 and length 10: 162 +
		// 12.6 × 10 = 288 pixels. A length of 60 reaches min plus max.
		lParams.width = (int) (mMinItemWith + (mMaxItemWith / 60f) * voiceBody.getLength());
		holder.ivVoice.setLayoutParams(lParams);
		// Each bind attaches a new play listener, with this adapter passed in so playback can
		// refresh the list.
		holder.ivVoice.setOnClickListener(new ChatNoteOneVoicePlayClickListener(message, holder.ivVoice, holder.ivUnreadVoice, this, activity, username));
		// The animated icon is shown only when the activity's playMsgId is this message and the
		// listener's static isPlaying flag is set. Otherwise the static icon is shown, so a redraw
		// after playback stops resets it.
		if (((ChatNoteOneActivity) activity).playMsgId != null
				&& ((ChatNoteOneActivity) activity).playMsgId.equals(message.getMsgId()) && ChatNoteOneVoicePlayClickListener.isPlaying) {
			if (message.direct == EMMessage.Direct.RECEIVE)
				holder.ivVoice.setImageResource(R.anim.voice_from_icon);
			else
				holder.ivVoice.setImageResource(R.anim.voice_to_icon);
			AnimationDrawable voiceAnimation = (AnimationDrawable) holder.ivVoice.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.ivVoice.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				holder.ivVoice.setImageResource(R.drawable.chatto_voice_playing);
			}
		}

		// The unread dot follows isListened on each redraw.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.isListened()) {
				// 隐藏语音丶未听图标
				holder.ivUnreadVoice.setVisibility(View.INVISIBLE);
			} else {
				// 显示语音未听图标
				holder.ivUnreadVoice.setVisibility(View.VISIBLE);
			}
			System.err.println("it is receive msg");
			// While the voice file is still downloading, its completion triggers
			// notifyDataSetChanged on the UI thread, which rebinds the row. Errors and progress
			// change nothing.
			if (message.status == Status.INPROGRESS) {
				System.err.println("!!!! back receive");
				((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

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
			// Received voice rows stop here, so the send-status logic below applies only to
			// outgoing messages.
			return;
		} else {
			// until here, deal with send voice msg
			switch (message.status) {
			case SUCCESS:
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				holder.staus_iv.setVisibility(View.GONE);
				
				break;
			default:
				sendMsgInBackground(message, holder);
			}
		}
	}

	/**
	 * Sends asynchronously. Success and error both run the same follow-up with the start time, so
	 * either outcome redraws the list.
	 */
	public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
		final long start = System.currentTimeMillis();
		// 调用sdk发送异步发送方法
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				sendEvent2Umeng(message, start);
				updateSendedView(message, holder);
			}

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

	/**
	 * SDK callbacks may arrive off the UI thread, so the refresh is posted through the activity.
	 */
	private void updateSendedView(final EMMessage message, final ViewHolder holder) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (message.getType() == EMMessage.Type.VIDEO) {
					holder.tv.setVisibility(View.GONE);
				}
				System.out.println("message status : " + message.status);
				if (message.status == Status.SUCCESS) {
				} else if (message.status == Status.FAIL) {
				}
				// Redrawing reruns getView, which sets the row views from the message's new
				// status.
				notifyDataSetChanged();

			}
		});
	}

	/**
	 * Returns true in every case. A bitmap already cached under the thumbnail key is used and the
	 * view made clickable. Otherwise xUtils binds the local full-size path asynchronously, with
	 * GIFs not ignored, so animated images can play.
	 */
	private boolean showImageView(String thumbernailPath, ImageView iv, String localFullSizePath,
			String remoteDir, final EMMessage message) {
		// first check if the thumbnail image already loaded into cache
		
		String remote = remoteDir;
		EMLog.d("###", "local = "+ localFullSizePath + " remote: " + remote);
		
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		System.out.println("bitmap=================>"+bitmap);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
		} else {
			System.out.println("走的异步");
			
			imageOptions = new ImageOptions.Builder()  
					  //设置忽略gif图片  
					  .setIgnoreGif(false)
					  .build();
			
			x.image().bind(iv, localFullSizePath, imageOptions);
		}

		return true;
	}

	
	/**
	 * Only the views for the row's type are filled in; the others stay null. A new holder is made
	 * for each getView call.
	 */
	public static class ViewHolder {
		ImageView ivAvatar;
		TextView tv;
		ImageView staus_iv;
		ImageView ivPicture;
		TextView tvFriendText;
		TextView tvLength;
		ImageView ivVoice;
		TextView tvVoiceCallStatus;
		TextView tvDelivered;
		TextView tvAck;
		ImageView ivUnreadVoice;
		TextView tvMid;
		TextView tvNickname;

	}

	private void sendEvent2Umeng(EMMessage message, long start) {
	}
}
