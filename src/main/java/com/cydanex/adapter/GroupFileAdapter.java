/*
 * Grid adapter that shows, for each GroupMemberListModel entry, a picture from its photo path with
 * its nickname as the caption, in item_group_file cells reused through the view tag.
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
import com.cydanex.entity.GroupMemberListModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 群聊文件的网格适配器
 */
public class GroupFileAdapter extends BaseAdapter {
	private List<GroupMemberListModel> list;
	private Context context;
	private FinalBitmap bitmap;

	public GroupFileAdapter(List<GroupMemberListModel> list, Context context) {
		this.list = list;
		this.context = context;
		// One FinalBitmap per adapter loads the pictures for all cells.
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
					R.layout.item_group_file, null);
			viewHolder.imgFile = (ImageView) convertView
					.findViewById(R.id.imgFile);
			viewHolder.tvFileName = (TextView) convertView
					.findViewById(R.id.tvFileName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty photo path clears the image, so a reused cell doesn't show the previous entry's
		// picture. Other paths get the fixed host put in front, so "p/1.png" becomes the host
		// followed by "p/1.png".
		if (!TextUtils.isEmpty(list.get(position).getPhoto())) {
			bitmap.display(viewHolder.imgFile,
					"http://online.interface.example/" + list.get(position).getPhoto());
		} else {
			viewHolder.imgFile.setImageDrawable(null);
		}
		// The caption is the nickname field and is set on every bind.
		viewHolder.tvFileName.setText(list.get(position).getNickname());
		return convertView;
	}

	private class ViewHolder {
		ImageView imgFile;
		TextView tvFileName;
	}
}
