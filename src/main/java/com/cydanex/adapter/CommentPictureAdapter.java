/*
 * List adapter that shows one picture per CommentPicture, loading each image from a fixed host
 * joined with the entry's img path.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydanex.R;
import com.cydanex.entity.CommentPicture;

import java.util.List;

import org.xutils.x;

/**
 * 评论里附带的图片
 */
public class CommentPictureAdapter extends BaseAdapter {
	private List<CommentPicture> list;
	private Context context;

	public CommentPictureAdapter(List<CommentPicture> list, Context context) {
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
		// A row is inflated only when no recycled view is offered; its holder is kept in the
		// view's tag, so reuse skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comment_picture, null);
			viewHolder.ivPicture = (ImageView) convertView
					.findViewById(R.id.ivPicture);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The path is appended straight after the host, so "a/b.jpg" becomes the host followed by
		// "a/b.jpg"; xUtils then loads and binds the image.
		x.image().bind(viewHolder.ivPicture,
				"http://api.sample-club.example/" + list.get(position).getImg());
		return convertView;
	}

	private class ViewHolder {
		ImageView ivPicture;
	}
}
