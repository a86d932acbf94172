/*
 * List adapter that shows each GroupMemberSignInModel's avatar and nickname. Avatars are loaded by
 * one shared FinalBitmap, and rows are reused through the view tag.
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
import com.cydanex.entity.GroupMemberSignInModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 今日已签到的群成员列表
 */
public class GroupMemberSignInAdapter extends BaseAdapter {
	private List<GroupMemberSignInModel> list;
	private Context context;
	private FinalBitmap bitmap;

	public GroupMemberSignInAdapter(Context context, List<GroupMemberSignInModel> list) {
		this.context = context;
		this.list = list;
		// A single FinalBitmap is created with the adapter and used for every row.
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
					R.layout.item_group_member_sign_in, null);
			viewHolder.imgUserAvatar = (ImageView) convertView
					.findViewById(R.id.imgUserAvatar);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty photo path clears the avatar so a recycled row doesn't show someone else's
		// picture; other paths are appended to the fixed host.
		if (!TextUtils.isEmpty(list.get(position).getPhoto())) {
			bitmap.display(viewHolder.imgUserAvatar,
					"http://online.interface.example/" + list.get(position).getPhoto());
		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}
		// The nickname is set on every bind, whether or not there is a photo.
		viewHolder.tvUserName.setText(list.get(position).getNickname());
		return convertView;
	}

	private class ViewHolder {
		ImageView imgUserAvatar;
		TextView tvUserName;
	}
}
