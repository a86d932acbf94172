/*
 * Lists recent conversation partners for picking members of a new group, each with a name, an
 * avatar and a tick icon. Ticked friend ids collect in the static listMid, which belongs to no
 * single instance, so the screen that builds the group can read them afterwards. The row holder is
 * the shared ViewHolder class from the viewHolder package, not a private one.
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
import com.cydanex.entity.ConversationList;
import com.cydanex.viewHolder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 建群时选择最近聊天的好友
 */
public class RecentNoteAdapter extends BaseAdapter {
	private List<ConversationList> list;
	private Context context;
	private FinalBitmap bitmap;
	// 勾选的好友fmid
	public static final List<String> listMid = new ArrayList<String>();

	public RecentNoteAdapter(List<ConversationList> list, Context context) {
		this.list = list;
		this.context = context;
		bitmap = FinalBitmap.create(context);
	}

	/**
	 * Keeps the given list itself and redraws, so rows now come from the new list; ticks already
	 * in listMid still apply through fmid.
	 */
	public void updateListView(List<ConversationList> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Fills only the three holder fields this row uses: name, avatar and tick icon.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_recent_note, null);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvRemberName);
			viewHolder.imgUserAvatar = (ImageView) convertView
					.findViewById(R.id.imgUserPhoto);
			viewHolder.ivRecentNote = (ImageView) convertView
					.findViewById(R.id.ivRecentNote);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ConversationList bean = list.get(position);
		viewHolder.tvUserName.setText(bean.getFrom());
		if (!TextUtils.isEmpty(bean.getPhoto())) {
			bitmap.display(viewHolder.imgUserAvatar,
					"http://online.interface.example/" + bean.getPhoto());
		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}
		// 复用的条目按已勾选的fmid重新设置
		viewHolder.ivRecentNote.setSelected(listMid.contains(bean.getFmid()));
		// A new listener is set on every bind and captures this row's bean, so a recycled icon
		// toggles the current conversation's fmid and not the one it showed before.
		viewHolder.ivRecentNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The icon's selected state decides whether to add or remove the fmid, which keeps
				// listMid in step with the icons.
				if (!view.isSelected()) {
					view.setSelected(true);
					listMid.add(bean.getFmid());
				} else {
					view.setSelected(false);
					listMid.remove(bean.getFmid());
				}
			}
		});
		return convertView;
	}
}
