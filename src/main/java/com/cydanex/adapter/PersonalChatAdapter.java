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
import com.cydanex.entity.ConversationList;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 聊天列表的适配器
 */
public class PersonalChatAdapter extends BaseAdapter {

	List<ConversationList> list = new ArrayList<ConversationList>();
	private ViewHolder viewHolder;
	private FinalBitmap bitmap;
	private boolean notiyfyByFilter;

	private List<ConversationList> copyConversationList;
	private Context context;

	/**
	 * Keeps the list by reference and takes a separate snapshot of its current contents into
	 * copyConversationList.
	 */
	public PersonalChatAdapter(List<ConversationList> list,
			Context context) {
		this.list = list;
		bitmap = FinalBitmap.create(context);
		copyConversationList = new ArrayList<ConversationList>();

		// 创建一份原始的list
		copyConversationList.addAll(list);
		this.context = context;

	}

	public void updateListView(List<ConversationList> list) {

		this.list = list;

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int positon) {
		return list.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// viewHolder is a field, so it only ever holds the row most recently bound.
		viewHolder = null;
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

		// A photo value of "secretary" is a marker for the built-in secretary icon rather than a
		// path. Any other non-empty value is loaded from the server.
		if(!TextUtils.isEmpty(list.get(position).getPhoto())){

			if(list.get(position).getPhoto().equals("secretary")){
				System.out.println("设置小秘书头像");
				viewHolder.imgUserAvatar.setBackgroundResource(R.drawable.icon_secretary);
			}else{
			
				bitmap.display(viewHolder.imgUserAvatar,"http://online.interface.example/"+list.get(position).getPhoto());

			}
		}
		
		viewHolder.lastmessage.setText(list.get(position).getLastmessage());
		// The unread count is compared as a string. INVISIBLE hides the "0" badge but keeps its
		// space, so the row layout does not shift.
		if (list.get(position).getUnreadcount().equals("0")) {
			viewHolder.unreadcount.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.unreadcount.setVisibility(View.VISIBLE);
			viewHolder.unreadcount.setText(list.get(position)
					.getUnreadcount());
		}

		// String.valueOf shows msgtime whatever its type.
		viewHolder.msgtime
				.setText(String.valueOf(list.get(position).getMsgtime()));
		// A sender of "secretary" is shown under a fixed display name. getFrom must be non-null.
		if(list.get(position).getFrom().equals("secretary")){
			viewHolder.name.setText("小秘书");
		}else{
		
			viewHolder.name.setText(String.valueOf(list.get(position).getFrom()));
		}

		return convertView;
	}

	
	/**
	 * Re-copies list into the snapshot unless the flag is set. The flag is private and nothing in
	 * this class sets it to true, so every notify refreshes the snapshot.
	 */
	@Override 
	public void notifyDataSetChanged() {
	   super.notifyDataSetChanged();
	   if (!notiyfyByFilter) {
	    copyConversationList.clear();
	    copyConversationList.addAll(list);
	    notiyfyByFilter = false;
	   }
	}
	
	class ViewHolder {
		//图像
		ImageView imgUserAvatar;
		// 聊天消息
		TextView lastmessage;
		TextView msgtime;
		// 名字
		TextView name;
		// 未读数
		TextView unreadcount;
	}

}
