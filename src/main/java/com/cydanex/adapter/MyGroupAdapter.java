/*
 * Shows the user's groups as rows with a photo and a name in a ListView, recycling rows through a
 * ViewHolder kept in the view tag. updateListView swaps in a new list and redraws. getView picks
 * the display name and loads the photo with FinalBitmap from a path relative to the fixed server
 * address.
 */
package com.cydanex.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.entity.MyGroupEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的群组列表的适配器
 */
public class MyGroupAdapter extends BaseAdapter {
	private List<MyGroupEntity> list;
	private Activity activity;
	private FinalBitmap bitmap;

	public MyGroupAdapter(List<MyGroupEntity> list, Activity activity) {
		this.list = list;
		this.activity = activity;
		bitmap = FinalBitmap.create(activity);
	}

	/**
	 * Keeps the passed list itself rather than a copy, so later edits to that list show after the
	 * next notifyDataSetChanged.
	 */
	public void updateListView(List<MyGroupEntity> list) {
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
		// The position doubles as the id, so an id names a different group once updateListView
		// changes the order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// With no row to recycle, it inflates one, looks up its two views once and stores them in
		// the tag; a recycled row reads the holder back instead of searching again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_my_group, null);
			viewHolder.imgGroupPhoto = (ImageView) convertView
					.findViewById(R.id.imgGroupPhoto);
			viewHolder.tvGroupName = (TextView) convertView
					.findViewById(R.id.tvGroupName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MyGroupEntity bean = list.get(position);
		// 有群备注用群备注，没有用群名
		if (!TextUtils.isEmpty(bean.getGrmark())) {
			viewHolder.tvGroupName.setText(bean.getGrmark());
		} else {
			viewHolder.tvGroupName.setText(bean.getGroupname());
		}
		// Clearing the image when there is no photo path stops a recycled row from keeping the
		// previous group's picture.
		if (!TextUtils.isEmpty(bean.getGroupphoto())) {
			bitmap.display(viewHolder.imgGroupPhoto,
					"http://online.interface.example/" + bean.getGroupphoto());
		} else {
			viewHolder.imgGroupPhoto.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imgGroupPhoto;
		TextView tvGroupName;
	}
}
