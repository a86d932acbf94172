/*
 * Lists users found by a search, each row showing an avatar, a nickname and a mid line. The avatar
 * is loaded by FinalBitmap from a path relative to the fixed server address. The list is set once
 * in the constructor, and nothing in this class replaces it.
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
import com.cydanex.entity.NewFriendsModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 按美号/手机号搜索到的用户列表
 */
public class NewFriendsAdapter extends BaseAdapter {
	private List<NewFriendsModel> list;
	private Context context;
	private FinalBitmap bitmap;

	public NewFriendsAdapter(List<NewFriendsModel> list, Context context) {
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
		// A null convertView means a fresh row: inflate it, find its three views once and keep
		// them in the tag for later reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_new_friends, null);
			viewHolder.imgUserAvatar = (ImageView) convertView
					.findViewById(R.id.imgUserAvatar);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewHolder.tvMid = (TextView) convertView.findViewById(R.id.tvMid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NewFriendsModel bean = list.get(position);
		// An empty photo path clears the avatar, so a recycled row does not go on showing the last
		// user's picture.
		if (!TextUtils.isEmpty(bean.getPhoto())) {
			bitmap.display(viewHolder.imgUserAvatar,
					"http://online.interface.example/" + bean.getPhoto());
		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}
		viewHolder.tvUserName.setText(bean.getNickname());
		// The mid gets its label as a prefix, so mid 12345 is shown as 美号:12345.
		viewHolder.tvMid.setText("美号:" + bean.getMid());
		return convertView;
	}

	private class ViewHolder {
		ImageView imgUserAvatar;
		TextView tvUserName;
		TextView tvMid;
	}
}
