/*
 * Binds activity entries to rows showing a cover image, a type icon, title, address, time and a
 * cost label. Row views are reused through a holder stored in each view's tag.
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
import com.cydanex.entity.ActivityTypeList;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class EventsListAdapter extends BaseAdapter {
	private Context context;
	private List<ActivityTypeList.ActivityTypeListData.ActivityTypeListDataList> list;

	private FinalBitmap bitmap;

	public EventsListAdapter(Context context, List<ActivityTypeList.ActivityTypeListData.ActivityTypeListDataList> list) {
		this.context = context;
		this.list = list;
		bitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Inflation and lookups happen only for new rows. Recycled rows take their holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_activity_sort_listview, null);
			holder.igPicOne = (ImageView) convertView.findViewById(R.id.igPicOne);
			holder.igColor = (ImageView) convertView.findViewById(R.id.igType);
			holder.tvExplain = (TextView) convertView.findViewById(R.id.tvTittle);
			holder.tvLocale = (TextView) convertView.findViewById(R.id.tvLocale);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvCostType = (TextView) convertView.findViewById(R.id.tvCostType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cover is loaded by FinalBitmap from the server base with the entry's relative image
		// path appended.
		bitmap.display(holder.igPicOne, "http://api.sample-club.example/" + list.get(position).getImg());
		// activity type icon
		switch (list.get(position).getType()) {
		case 1:
			holder.igColor.setImageResource(R.drawable.manyou);
			break;
		case 2:
			holder.igColor.setImageResource(R.drawable.jiaqing);
			break;
		case 3:
			holder.igColor.setImageResource(R.drawable.shangshi);
			break;
		case 4:
			holder.igColor.setImageResource(R.drawable.zhiyan);
			break;
		case 5:
			holder.igColor.setImageResource(R.drawable.weiwu);
			break;
		}
		holder.tvExplain.setText(list.get(position).getTitle());
		holder.tvLocale.setText(list.get(position).getAddress());
		// Sets the cost label background's alpha to 125 of 255, about half opacity, on every bind.
		holder.tvCostType.getBackground().setAlpha(125);
		holder.tvTime.setText(list.get(position).getActivityTime());
		// An isMoney of 0 shows the first label. Any other value shows "AA".
		if (list.get(position).getIsMoney() == 0) {
			holder.tvCostType.setText("免费");
		} else {
			holder.tvCostType.setText("AA");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvExplain, tvLocale, tvTime, tvSomeDay, tvCostType;

		ImageView igPicOne, igColor;
	}

}
