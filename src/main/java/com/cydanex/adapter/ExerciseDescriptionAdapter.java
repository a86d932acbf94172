/*
 * List adapter that pairs each ExerciseDescription's picture with its text. Pictures load through
 * one FinalBitmap created with the adapter, and recycled rows get their views back through the
 * view tag.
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
import com.cydanex.entity.ExerciseDescription;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 活动详情里的图文说明列表(一张图片加一段说明)
 */
public class ExerciseDescriptionAdapter extends BaseAdapter {
	private List<ExerciseDescription> list;
	private Context context;
	private FinalBitmap bitmap;

	public ExerciseDescriptionAdapter(Context context, List<ExerciseDescription> list) {
		this.context = context;
		this.list = list;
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
					R.layout.item_exercise_description, null);
			viewHolder.imgPicture = (ImageView) convertView
					.findViewById(R.id.imgPicture);
			viewHolder.tvDescription = (TextView) convertView
					.findViewById(R.id.tvDescription);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ExerciseDescription bean = list.get(position);
		String imgUrl = bean.getImgUrl();
		// An empty URL clears the image, so a recycled row doesn't keep the previous entry's
		// picture.
		if (!TextUtils.isEmpty(imgUrl)) {
			// 服务器返回的是相对路径，发布前预览时可能已是完整地址
			if (!imgUrl.startsWith("http")) {
				imgUrl = "http://online.interface.example/" + imgUrl;
			}
			bitmap.display(viewHolder.imgPicture, imgUrl);
		} else {
			viewHolder.imgPicture.setImageDrawable(null);
		}
		// The text is set on every bind, including rows with no picture.
		viewHolder.tvDescription.setText(bean.getDescription());
		return convertView;
	}

	private class ViewHolder {
		ImageView imgPicture;
		TextView tvDescription;
	}
}
