/*
 * Shows group member avatars plus one trailing add-member cell for a viewer who is not in the
 * group. Every cell, the add cell included, only shows a toast when tapped. Each row has a single
 * ImageView, cached in a ViewHolder stored in the row's tag.
 */
package com.cydanex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cydanex.R;
import com.cydanex.entity.GroupMember;
import com.cydanex.utils.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GroupMembersAdapter extends BaseAdapter {
	private List<GroupMember> list;
	private Context context;
	private PopupWindow popupWindow;
	private static final String FLAG = "AddMember";
	private FinalBitmap bitmap;
	public GroupMembersAdapter(List<GroupMember> list, Context context) {
		this.list = list;
		this.context = context;
		bitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		// Member count plus one. With 5 members, positions 0–4 show avatars and position 5 is the
		// add cell.
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_number, null);
			viewHolder.imgUserAvatar = (ImageView) convertView.findViewById(R.id.imgUserAvatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		 if (position < list.size()) {
			 // The member's photo path is appended to the server base address and loaded
			 // asynchronously by FinalBitmap.
			 bitmap.display(viewHolder.imgUserAvatar, "http://api.example/"+list.get(position).getPhoto());
			 viewHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastUtil.showToastbyString(context, "您不是该群成员，加入该群后可查看群成员");
					}
				});
		} else {
			// The add cell uses the group_add_member drawable as the view's background.
			viewHolder.imgUserAvatar.setBackground(context.getResources().getDrawable(R.drawable.group_add_member));
			viewHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtil.showToastbyString(context, "您不是该群成员，加入该群后可查看群成员");
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imgUserAvatar;
	}
}
