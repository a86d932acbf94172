/*
 * Shows phone-contact users as checkable rows by reusing MyFriendAdapter's row building and then
 * overwriting the name text and the tick icon. Ticked mids go into the static listMid, which
 * belongs to no single instance, so a screen can read the ticked mids after the list is gone.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.entity.MyFriendModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录里已注册用户的列表(按拼音首字母分组, 可勾选)
 */
public class MyFriendForPhoneAdapter extends MyFriendAdapter {
	// 勾选的用户mid
	public static final List<String> listMid = new ArrayList<String>();

	public MyFriendForPhoneAdapter(Context context, List<MyFriendModel> list) {
		super(context, list, R.layout.item_my_friend_for_phone);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter builds or recycles the row from item_my_friend_for_phone; this method
		// only rewrites the name and the tick state on top of it.
		View row = super.getView(position, convertView, parent);
		final MyFriendModel bean = (MyFriendModel) getItem(position);
		((TextView) row.findViewById(R.id.tvUserName)).setText(bean.getNickname());
		// 复用的条目按已勾选的mid重新设置
		View ivRember = row.findViewById(R.id.ivRember);
		ivRember.setSelected(listMid.contains(bean.getMid()));
		ivRember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The icon's own selected state decides the toggle: an unselected icon adds the
				// mid and a selected one removes it, so listMid follows what the icons show.
				if (!view.isSelected()) {
					view.setSelected(true);
					listMid.add(bean.getMid());
				} else {
					view.setSelected(false);
					listMid.remove(bean.getMid());
				}
			}
		});
		return row;
	}
}
