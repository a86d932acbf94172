/*
 * Lists GroupAddFriends entries as rows with a nickname and an avatar, reusing each row's views
 * through the shared ViewHolder held in its tag. Avatars load through one FinalBitmap per adapter.
 * listMid is a static list, so a single instance is shared by every adapter and lasts beyond any
 * one of them.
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
import com.cydanex.entity.GroupAddFriends;
import com.cydanex.viewHolder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 好友列表的适配器
 */
public class SendCardsAdapter extends BaseAdapter {

	private List<GroupAddFriends> list;
	private FinalBitmap bitmap;
	private Context context;
	/**
	 * static final fixes only the reference; the list's contents can still change and are seen by
	 * all instances.
	 */
	public   static  final List<String> listMid=new ArrayList<String>();
	public SendCardsAdapter(List<GroupAddFriends> list, Context context) {
		this.list = list;
		this.context = context;
		bitmap = FinalBitmap.create(context);
	}


	
	/**
	 * A field reassigned at the start of each getView branch, so it only carries the holder of the
	 * row being bound.
	 */
	ViewHolder viewHolder = null;
	@Override
	public int getCount() {
		// The size of the list passed to the constructor; this adapter offers no method to swap
		// it.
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
	public View getView(final int  position, View convertView, ViewGroup parent) {
		
		// A new row is inflated and its three child views cached; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_send_cards, null);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvRemberName);
			viewHolder.imgUserAvatar = (ImageView) convertView
					.findViewById(R.id.imgUserPhoto);
			viewHolder.ivRecentNote = (ImageView) convertView
					.findViewById(R.id.ivRember);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GroupAddFriends bean = (GroupAddFriends) getItem(position);
		viewHolder.tvUserName.setText(bean.getNickname());
		
		// An empty or null photo clears the avatar so a recycled row does not show the previous
		// person's image.
		if(!TextUtils.isEmpty(list.get(position).getPhoto())){
			
			
			// The photo is a relative path appended to a fixed server base URL.
			bitmap.display(viewHolder.imgUserAvatar,"http://online.interface.example/"+list.get(position).getPhoto());

		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}

		return convertView;
	}
}
