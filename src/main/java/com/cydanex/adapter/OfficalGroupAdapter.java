/*
 * Lists official group areas grouped by pinyin initial and implements SectionIndexer so that a
 * letter index can jump into the list. getView shows a letter header only on the first row of each
 * initial. It finds that row by asking getPositionForSection for the row's own section. Every item
 * needs a non-empty sortLetters, since charAt(0) is read on each, and the headers only group
 * correctly when the list arrives sorted by those letters.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.entity.GroupArea;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 官方群地区列表的适配器(按拼音首字母分组)
 */
public class OfficalGroupAdapter extends BaseAdapter implements SectionIndexer {
	private List<GroupArea> list;
	private Context context;
	private FinalBitmap bitmap;

	public OfficalGroupAdapter(List<GroupArea> list, Context context) {
		this.list = list;
		this.context = context;
		bitmap = FinalBitmap.create(context);
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<GroupArea> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_offical_group, null);
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.tvLetter);
			viewHolder.imgGroupPhoto = (ImageView) convertView
					.findViewById(R.id.imgGroupPhoto);
			viewHolder.tvAreaName = (TextView) convertView
					.findViewById(R.id.tvAreaName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GroupArea bean = list.get(position);
		// 该分类的第一个条目显示首字母
		int section = getSectionForPosition(position);
		// Example with initials A, B, B: row 1 has section 66 and getPositionForSection(66)
		// returns 1, so its header B shows. Row 2 also gets 1 back, not 2, so its header is
		// hidden.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(bean.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvAreaName.setText(bean.getAreaname());
		if (!TextUtils.isEmpty(bean.getPhoto())) {
			bitmap.display(viewHolder.imgGroupPhoto,
					"http://online.interface.example/" + bean.getPhoto());
		} else {
			viewHolder.imgGroupPhoto.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter as it is stored, so 'B' gives 66.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的char ascii值获取其第一次出现该首字母的位置, 没有返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, so each call costs up to getCount() steps, and
		// getView makes one call per row. Upper-casing lets a stored 'b' match section 66 as well.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section labels are supplied, so callers get null here.
		return null;
	}

	private class ViewHolder {
		TextView tvLetter;
		ImageView imgGroupPhoto;
		TextView tvAreaName;
	}
}
