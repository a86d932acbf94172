/*
 * Renders the activities a user has published, with a title, address, time, cost label, cover
 * image, type badge and review-state badge. The flow matches MyActivityAdapter: child views are
 * cached in a nested ViewHolder kept in each row's tag, and each bind reads fields from the list
 * at the given position. String codes on each entity pick the cost text, the type drawable and the
 * review-state drawable.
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
import com.cydanex.entity.MyActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 已发布活动列表的适配器
 */
public class MyReleaseActivityAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must be non-null before the adapter is attached, since getCount calls size() on it.
	 */
	private List<MyActivity> list = null;
	private FinalBitmap bitmap;

	public MyReleaseActivityAdapter(Context mContext, List<MyActivity> list) {
		this.mContext = mContext;
		this.list = list;

		// One FinalBitmap per adapter loads every row's cover image.
		bitmap = FinalBitmap.create(mContext);
	}

	@Override
	public int getCount() {
		return this.list.size();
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
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Inflation and findViewById run only for new rows; recycled rows return their holder
		// through getTag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_release_activity, null);
			viewHolder.igPicOne = (ImageView) view.findViewById(R.id.igPicOne);
			viewHolder.igType = (ImageView) view.findViewById(R.id.igType);
			viewHolder.imgState = (ImageView) view.findViewById(R.id.imgState);
			viewHolder.tvExplain = (TextView) view.findViewById(R.id.tvTittle);
			viewHolder.tvLocale = (TextView) view.findViewById(R.id.tvLocale);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			viewHolder.tvCostType = (TextView) view
					.findViewById(R.id.tvCostType);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tvExplain.setText(this.list.get(position).getTitle());
		viewHolder.tvLocale.setText(this.list.get(position).getAddress());
		viewHolder.tvTime.setText(this.list.get(position).getActivityTime());
		// Alpha 125 of 255 leaves the cost label background about half transparent.
		viewHolder.tvCostType.getBackground().setAlpha(125);
		// isMoney "0" and "1" choose the two labels; other values set no text, so a recycled row
		// keeps its old label.
		if (this.list.get(position).getIsMoney().equals("0")) {
			viewHolder.tvCostType.setText("免费");
		} else if (this.list.get(position).getIsMoney().equals("1")) {
			viewHolder.tvCostType.setText("AA");
		}

		// The img value is appended to a fixed server base URL; the request is made even when the
		// value is empty.
		bitmap.display(viewHolder.igPicOne,"http://online.interface.example/"+ this.list.get(position).getImg());		

		// Codes "1" to "5" select the five type badges; any other code keeps the previous
		// background.
		if (this.list.get(position).getType().equals("1")) {
			// 漫游
			viewHolder.igType.setBackgroundResource(R.drawable.circle_roam);

		} else if (this.list.get(position).getType().equals("2")) {
			// 快乐
			viewHolder.igType.setBackgroundResource(R.drawable.circle_happy);

		} else if (this.list.get(position).getType().equals("3")) {
			// 知识
			viewHolder.igType.setBackgroundResource(R.drawable.circle_knowledge);

		} else if (this.list.get(position).getType().equals("4")) {
			// 色
			viewHolder.igType.setBackgroundResource(R.drawable.circle_color);

		} else if (this.list.get(position).getType().equals("5")) {
			// 物欲
			viewHolder.igType
					.setBackgroundResource(R.drawable.circle_materialistic);

		}
		// Only status codes "0", "1" and "3" set a review badge; any other code, "2" included,
		// leaves imgState showing what it showed before.
		if (this.list.get(position).getStatus().equals("0")) {
			// 等待审核
			viewHolder.imgState.setBackgroundResource(R.drawable.circle_wait_pass);

		} else if (this.list.get(position).getStatus().equals("1")) {
			// 没审核通过
			viewHolder.imgState.setBackgroundResource(R.drawable.circle_no_pass);

		} else if (this.list.get(position).getStatus().equals("3")) {
			// 审核通过
			viewHolder.imgState.setBackgroundResource(R.drawable.circle_ok_pass);

		}

		return view;
	}

	/**
	 * Holds this adapter's cached child views; compared with MyActivityAdapter's holder it adds
	 * imgState for the review-state badge.
	 */
	final static class ViewHolder {

		/**
		 * igType shows the activity type and imgState the review state; both are set through
		 * setBackgroundResource.
		 */
		ImageView igType,imgState;
		TextView tvExplain;
		TextView tvSomeDay;
		TextView tvLocale;
		TextView tvTime;
		TextView tvCostType;
		ImageView igPicOne;
	}
}
