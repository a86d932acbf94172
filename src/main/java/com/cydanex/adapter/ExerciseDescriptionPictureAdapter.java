/*
 * Shows a grid of description pictures, each with a delete button that appears only while
 * isShowDelete is true. Deleting a picture removes its index from the adapter's list and from the
 * static listUrl and listCutLine on ExerciseDescriptionActivity. It then broadcasts an
 * "ExerciseInfo" intent and redraws. All three lists must stay index-aligned for a delete to
 * remove the right entries.
 */
package com.cydanex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cydanex.R;
import com.cydanex.circle.ExerciseDescriptionActivity;
import com.cydanex.entity.DescriptionPicture;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ExerciseDescriptionPictureAdapter extends BaseAdapter {
	private List<DescriptionPicture> list;
	private Context context;
	private FinalBitmap bitmap;

	public ExerciseDescriptionPictureAdapter(List<DescriptionPicture> list,
			Context context) {
		this.list = list;
		this.context = context;
		bitmap = FinalBitmap.create(context);
	}

	/**
	 * @param isShowDelete
	 *            the isShowDelete to set
	 */
	public void setIsShowDelete(boolean isShowDelete) {
		// Redraws at once, so every visible row's delete button follows the new flag.
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}

	/**
	 * @return the isShowDelete
	 */
	public boolean getIsShowDelete() {
		return isShowDelete;
	}

	private boolean isShowDelete = false;

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_exercise_description_picture, null);
			viewHolder.imgPicture = (ImageView) convertView
					.findViewById(R.id.imgPicture);
			viewHolder.imgDelect = (ImageButton) convertView
					.findViewById(R.id.imgDelect);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set on every bind because recycled rows keep their previous state.
		viewHolder.imgDelect.setVisibility(isShowDelete ? View.VISIBLE
				: View.GONE);
		bitmap.display(viewHolder.imgPicture, list.get(position).getUrl());
		// Removes the position captured at bind time. The redraw rebinds the rows with new
		// positions: deleting index 1 of three moves the old index 2 to 1.
		viewHolder.imgDelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.remove(position);
				// These static lists must hold the same index as list, or the removals take out
				// unrelated entries or go out of range.
				ExerciseDescriptionActivity.listUrl.remove(position);
				ExerciseDescriptionActivity.listCutLine.remove(position);
				sendReciverToActivity();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * The action and the "data" extra are both info, "ExerciseInfo".
	 */
	protected void sendReciverToActivity() {
		Intent intent = new Intent();
		intent.putExtra("data", info);
		intent.setAction(info);
		context.sendBroadcast(intent);
	}

	private class ViewHolder {
		ImageView imgPicture;
		ImageButton imgDelect;
	}

	private String info = "ExerciseInfo";
}
