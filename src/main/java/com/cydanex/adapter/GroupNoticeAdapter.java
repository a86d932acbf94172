/*
 * List adapter that fills each item_group_notice row with a GroupNoticeModel's title and creation
 * time, both set as given, with no images.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.entity.GroupNoticeModel;

import java.util.List;

/**
 * 群公告列表的适配器
 */
public class GroupNoticeAdapter extends BaseAdapter {
	private List<GroupNoticeModel> list;
	private Context context;

	public GroupNoticeAdapter(Context context, List<GroupNoticeModel> list) {
		this.context = context;
		this.list = list;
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
		// A row is inflated only when none is offered for reuse; its holder is stored in the tag
		// so reuse skips the view lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_notice, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvTitle.setText(list.get(position).getTitle());
		// The creation time is shown in whatever form the model holds it; no formatting happens
		// here.
		viewHolder.tvTime.setText(list.get(position).getCreated());
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
	}
}
