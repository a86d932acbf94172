/*
 * Works as a member picker with its own static listMid, separate from the list in
 * GroupAddFriendsAdapter, so selections made through the two classes are kept apart. Each bind
 * clears the row's toggle and then scans listMid for the row's mid. Tapping the toggle adds or
 * removes that mid.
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

public class GroupAddFrindsAdapter extends BaseAdapter {
	private List<GroupAddFriends> list;
	private Context context;
	private FinalBitmap bitmap;
	/**
	 * Shared by all instances of this class and changed only by the toggle listener.
	 */
	public static final List<String> listMid = new ArrayList<>();

	public GroupAddFrindsAdapter(List<GroupAddFriends> list, Context context) {
		this.list = list;
		this.context = context;
		bitmap = FinalBitmap.create(context);
	}

	public void updateListView(List<GroupAddFriends> list) {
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
		return position;
	}
	
	ViewHolder viewHolder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_add_friends, null);
			viewHolder.tvUserName = (TextView)convertView
					.findViewById(R.id.tvRemberName);
			viewHolder.imgUserAvatar = (ImageView) convertView
					.findViewById(R.id.imgUserPhoto);
			// ivRecentNote and ivRember are both bound to the same ivRember view.
			viewHolder.ivRecentNote = (ImageView) convertView
					.findViewById(R.id.ivRember);
			viewHolder.ivRember = (ImageView)convertView
					.findViewById(R.id.ivRember);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final GroupAddFriends bean = (GroupAddFriends) getItem(position);
		viewHolder.tvUserName.setText(bean.getNickname());
		//设置已经存在的
		viewHolder.ivRember.setSelected(false);
		// The toggle was reset just before, so a recycled row shows as selected only when its mid
		// is found; e.g. with listMid holding 12 and 40, only the row for mid 40 is marked.
		if (listMid != null) {
			System.out.println("群组不为空");
			for (int i = 0; i < listMid.size(); i++) {
				if (listMid.get(i).equals(list.get(position).getMid())) {
					viewHolder.ivRember.setSelected(true);
				}
			}
		} 
		// Mid 10000 uses the bundled user_photo background; for others, an empty photo path clears
		// the image.
		if (list.get(position).getMid().equals("10000")) {
			viewHolder.imgUserAvatar.setBackgroundResource(R.drawable.user_photo);
			
		} else {
			if (!TextUtils.isEmpty(list.get(position).getPhoto())) {
				bitmap.display(viewHolder.imgUserAvatar,
						"http://api.example/"
								+ list.get(position).getPhoto());
			} else {
				viewHolder.imgUserAvatar.setImageDrawable(null);
			}
		}
		// Each bind installs a fresh listener tied to this position; the view's selected state
		// picks add or remove.
		viewHolder.ivRember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!view.isSelected()) {
					view.setSelected(true);
					System.out.println("zhixingle===========");
					listMid.add(list.get(position).getMid());
				} else {
					view.setSelected(false);
					listMid.remove(list.get(position).getMid());
				}
			}
			
		});
		
		return convertView;
	}
}
