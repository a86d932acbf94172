/*
 * RecyclerView adapter that shows one drawable resource per list element in an item_gallery row.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydanex.R;

import java.util.List;

/**
 * 横向滑动的图片列表(资源图片id)
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
	private LayoutInflater mInflater;
	private List<Integer> mDatas;

	public GalleryAdapter(Context context, List<Integer> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Filled in by onCreateViewHolder right after construction, not by the constructor.
		 */
		ImageView mImg;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.item_gallery, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.mImg = (ImageView) view.findViewById(R.id.imgGallery);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Each element is used as a drawable resource id. The list is read live, so changes to it
		// show only after a notify call.
		viewHolder.mImg.setImageResource(mDatas.get(position));
	}
}
