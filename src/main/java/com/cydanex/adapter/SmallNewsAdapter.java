/*
 * Shows the sub-items of a multi-article message as rows with a title and a picture. Images are
 * loaded with the xUtils image loader rather than FinalBitmap, and rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.entity.SmallNews;

import java.util.List;

import org.xutils.x;

/**
 * 小秘书多图文消息里的小条目
 */
public class SmallNewsAdapter extends BaseAdapter {
	private List<SmallNews> list;
	private Context context;

	public SmallNewsAdapter(List<SmallNews> list, Context context) {
		this.list = list;
		this.context = context;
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
		// A fresh row is inflated and its title and picture views are cached in the tag; recycled
		// rows read the cache back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_small_news, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.ivPhoto);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Title and photo are read straight from the list on each call, with no empty check before
		// binding.
		viewHolder.tvTitle.setText(list.get(position).getTitle());
		// photo是完整地址
		x.image().bind(viewHolder.ivPhoto, list.get(position).getPhoto());
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		ImageView ivPhoto;
	}
}
