/*
 * Renders Secretary messages in one of three row forms chosen by the type string: "single" shows
 * an article card, "rich" shows a headline image plus a nested ListView of SmallNews items parsed
 * from a JSON string, and any other type shows a plain icon-and-title row. All three forms live in
 * one inflated layout, and getView toggles each group's visibility so a recycled row can display
 * any type. Tapping an article opens SecretaryWebViewActivity with its title and source.
 * copySecretaryList keeps a snapshot of the list that notifyDataSetChanged refreshes.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.entity.Secretary;
import com.cydanex.entity.SmallNews;
import com.cydanex.secretary.SecretaryWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.x;

/**
 * 聊天列表的适配器
 */
public class SecretaryChatAdapter extends BaseAdapter {

	List<Secretary> list;
	/**
	 * A field rather than a local; getView resets it on every call, and the click listeners never
	 * read it.
	 */
	private ViewHolder viewHolder;
	private FinalBitmap bitmap;
	/**
	 * While this is false, its default, every notifyDataSetChanged copies list into
	 * copySecretaryList.
	 */
	private boolean notiyfyByFilter;
	/**
	 * Replaced on every bind of a "rich" row, so it refers only to the nested adapter made most
	 * recently.
	 */
	private SmallNewsAdapter adapterNewsAdapter;
	private List<Secretary> copySecretaryList;
	private Context context;
	/**
	 * Reassigned for each "rich" row, so the nested adapters do not share one list.
	 */
	private List<SmallNews> listSmallNews=new ArrayList<SmallNews>();
	public SecretaryChatAdapter(List<Secretary> list, Context context) {
		this.list = list;
		bitmap = FinalBitmap.create(context);
		// The snapshot is a separate ArrayList, so later add or remove calls on the caller's list
		// do not change it.
		copySecretaryList = new ArrayList<Secretary>();

		// 创建一份原始的list
		copySecretaryList.addAll(list);
		this.context = context;

	}

	/**
	 * Goes through the overridden notifyDataSetChanged, which also rebuilds copySecretaryList from
	 * the new list.
	 */
	public void updateListView(List<Secretary> list) {

		this.list = list;

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int positon) {
		return list.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();

			view = LayoutInflater.from(context).inflate(
					R.layout.item_secretary_message_friend, null);
			viewHolder.imgUserPhoto = (ImageView) view
					.findViewById(R.id.imgUserPhoto);
			viewHolder.tvRemberName = (TextView) view
					.findViewById(R.id.tvRemberName);

			viewHolder.rlSingle = (RelativeLayout) view
					.findViewById(R.id.rlSingle);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
			viewHolder.tvAbstract = (TextView) view
					.findViewById(R.id.tvAbstract);
			viewHolder.ivPhoto = (ImageView) view
					.findViewById(R.id.ivPhoto);
			viewHolder.rlRich = (RelativeLayout) view.findViewById(R.id.rlRich);

			viewHolder.ivPhotoRich = (ImageView) view
					.findViewById(R.id.ivPhotoRich);
			viewHolder.lvSmallNews = (ListView) view
					.findViewById(R.id.lvSmallNews);
			viewHolder.tvPictureText = (TextView) view
					.findViewById(R.id.tvPictureText);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}


		// Every branch sets the visibility of all four groups, because a recycled row may last
		// have shown another type.
		if(list.get(position).getType().equals("single")){
			viewHolder.imgUserPhoto.setVisibility(View.GONE);
			viewHolder.tvRemberName.setVisibility(View.GONE);
			viewHolder.rlSingle.setVisibility(View.VISIBLE);
			viewHolder.rlRich.setVisibility(View.GONE);
			viewHolder.tvAbstract.setText(list.get(position).getAbstracts());
			viewHolder.tvTitle.setText(list.get(position).getTitle());
			viewHolder.tvDate.setText(list.get(position).getDate());
			// Loaded through xUtils with the photo value used as a full URL, with no base URL
			// prefixed as the FinalBitmap adapters do.
			x.image().bind(viewHolder.ivPhoto, list.get(position).getPhoto());

			// A new listener is set on every bind, so a recycled row does not keep the listener of
			// an earlier position.
			viewHolder.rlSingle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,SecretaryWebViewActivity.class);
					intent.putExtra("title", list.get(position).getTitle());
					intent.putExtra("source", list.get(position).getSource());
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is
					// not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
		else if(list.get(position).getType().equals("rich")){
			viewHolder.imgUserPhoto.setVisibility(View.GONE);
			viewHolder.tvRemberName.setVisibility(View.GONE);
			viewHolder.rlSingle.setVisibility(View.GONE);
			viewHolder.rlRich.setVisibility(View.VISIBLE);
			x.image().bind(viewHolder.ivPhotoRich, list.get(position).getPhoto());
	

			viewHolder.ivPhotoRich.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,SecretaryWebViewActivity.class);
					intent.putExtra("title", list.get(position).getTitle());
					intent.putExtra("source", list.get(position).getSource());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			viewHolder.tvPictureText.setText(list.get(position).getTitle());


			

			try {

				// getList() must hold a JSON array string; each element needs string fields date,
				// id, photo, source and title, or getString throws and the catch below handles it.
				JSONArray ja=new JSONArray(list.get(position).getList());
				System.out.println("多个的list加载===========>"+ja);

				// 每一行使用自己的列表，避免重复绘制时条目累加
				listSmallNews=new ArrayList<SmallNews>();
				for (int i = 0; i < ja.length(); i++) {
					SmallNews bean=new SmallNews();

					bean.setDate(ja.getJSONObject(i).getString("date"));
					bean.setId(ja.getJSONObject(i).getString("id"));
					bean.setPhoto( ja.getJSONObject(i).getString("photo"));
					bean.setSource(ja.getJSONObject(i).getString("source"));
					bean.setTitle(ja.getJSONObject(i).getString("title"));
					listSmallNews.add(bean);
				}


				// Each bind gives the nested ListView a fresh SmallNewsAdapter over that row's own
				// items.
				adapterNewsAdapter=new SmallNewsAdapter(listSmallNews, this.context);
				viewHolder.lvSmallNews.setAdapter(adapterNewsAdapter);

				viewHolder.lvSmallNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The item comes from the adapter of the list that was tapped, so the
						// click uses the inner row's data and not the outer position.
						SmallNews bean=(SmallNews) arg0.getAdapter().getItem(arg2);
						Intent intent=new Intent(context,SecretaryWebViewActivity.class);
						intent.putExtra("title", bean.getTitle());
						intent.putExtra("source", bean.getSource());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						
					}
				});
				
				// On success this returns early; after a JSONException control falls through to
				// the final return with the rich group shown and the nested list keeping whatever
				// adapter it had before.
				return view;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// The fallback covers any type other than "single" and "rich", showing only the icon
			// and the title.
			viewHolder.imgUserPhoto.setVisibility(View.VISIBLE);
			viewHolder.tvRemberName.setVisibility(View.VISIBLE);
			viewHolder.rlSingle.setVisibility(View.GONE);
			viewHolder.rlRich.setVisibility(View.GONE);
			// The icon is a fixed drawable set as the background and not as the image content.
			viewHolder.imgUserPhoto.setBackgroundResource(R.drawable.icon_secretary);
			viewHolder.tvRemberName.setText(list.get(position).getTitle());

		}

		return view;
	}


	@Override 
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (!notiyfyByFilter) {
			copySecretaryList.clear();
			copySecretaryList.addAll(list);
			notiyfyByFilter = false;
		}
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder {
		ImageView imgUserPhoto;
		TextView tvRemberName;

		RelativeLayout rlSingle;
		TextView tvTitle;
		TextView tvDate;
		TextView tvAbstract;
		ImageView ivPhoto;
		RelativeLayout rlRich;
		TextView tvPictureText;
		ImageView ivPhotoRich;
		/**
		 * Each row's nested list of SmallNews items; its adapter is replaced each time the row
		 * binds a "rich" message.
		 */
		ListView lvSmallNews;
	}

}
