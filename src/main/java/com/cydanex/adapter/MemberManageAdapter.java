/*
 * Binds a list of MemberManage entries to list rows that show a nickname and an avatar. getView
 * reuses recycled rows through the shared ViewHolder kept in each row's tag, and loads avatars
 * through one FinalBitmap instance made per adapter. updateListView swaps the backing list and
 * redraws.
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
import com.cydanex.entity.MemberManage;
import com.cydanex.viewHolder.ViewHolder;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/** 
 * 好友列表的适配器
 */
public class MemberManageAdapter extends BaseAdapter {

	/**
	 * Held by reference, so edits the caller makes to this list show after the next
	 * notifyDataSetChanged.
	 */
	private List<MemberManage> list;
	private FinalBitmap bitmap;
	private Context context;

	public MemberManageAdapter(List<MemberManage> list, Context context) {
		this.list = list;
		this.context = context;
		// One FinalBitmap per adapter serves the avatar load for every row.
		bitmap = FinalBitmap.create(context);
	}

	/**
	 * Only the reference is stored, so passing the same list after editing it also works;
	 * notifyDataSetChanged then makes the ListView call getCount and getView again.
	 */
	public void updateListView(List<MemberManage> list) {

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
		// The id is the position itself, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and looks up child views only for a new row; a recycled row brings its cached
		// holder back through the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_member_manage, null);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvRemberName);
			viewHolder.imgUserAvatar = (ImageView) convertView
					.findViewById(R.id.imgUserPhoto);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MemberManage bean = (MemberManage) getItem(position);
		viewHolder.tvUserName.setText(bean.getNickname());
		System.out.println("list=========================>"+list.get(position).getPhoto());
		// A null or empty photo path clears the image, so a recycled row does not keep the
		// previous member's avatar.
		if(!TextUtils.isEmpty(list.get(position).getPhoto())){
			
			
			// The photo value is a relative path appended to a fixed server base URL.
			bitmap.display(viewHolder.imgUserAvatar,"http://online.interface.example/"+list.get(position).getPhoto());

		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}
		return convertView;
	}
}
