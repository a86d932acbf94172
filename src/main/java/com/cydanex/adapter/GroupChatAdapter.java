/*
 * List adapter for group conversations. Each row shows the avatar, sender, last message, time and
 * unread badge of a GroupsConversationList entry, and row views are reused through the view tag.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.entity.GroupsConversationList;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 群聊会话列表的适配器
 */
public class GroupChatAdapter extends BaseAdapter {

	private List<GroupsConversationList> list;
	private FinalBitmap bitmap;
	private Context context;

	public GroupChatAdapter(List<GroupsConversationList> list, Context context) {
		this.list = list;
		this.context = context;
		bitmap = FinalBitmap.create(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_chat_history, null);
			viewHolder.imgUserAvatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.lastmessage = (TextView) convertView
					.findViewById(R.id.message);
			viewHolder.unreadcount = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			viewHolder.msgtime = (TextView) convertView.findViewById(R.id.time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GroupsConversationList bean = list.get(position);
		// Avatar paths get the fixed host put in front; an empty path clears the image, so a
		// recycled row drops the old avatar.
		if (!TextUtils.isEmpty(bean.getPhoto())) {
			bitmap.display(viewHolder.imgUserAvatar,
					"http://online.interface.example/" + bean.getPhoto());
		} else {
			viewHolder.imgUserAvatar.setImageBitmap(null);
		}
		// The name shown is the entry's from field.
		viewHolder.name.setText(bean.getFrom());
		viewHolder.lastmessage.setText(bean.getLastmessage());
		viewHolder.msgtime.setText(bean.getMsgtime());
		// 未读数为"0"时隐藏
		if (TextUtils.isEmpty(bean.getUnreadcount())
				|| bean.getUnreadcount().equals("0")) {
			// Visibility is set in both branches because a recycled row may carry the other state.
			// INVISIBLE, unlike GONE, keeps the badge's space so the row doesn't shift. Any other
			// text, such as "12", is shown as given.
			viewHolder.unreadcount.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.unreadcount.setVisibility(View.VISIBLE);
			viewHolder.unreadcount.setText(bean.getUnreadcount());
		}
		return convertView;
	}

	/**
	 * Created once per inflated row and kept in that row's tag.
	 */
	class ViewHolder {
		ImageView imgUserAvatar;
		TextView lastmessage;
		TextView msgtime;
		TextView name;
		TextView unreadcount;
	}

}
