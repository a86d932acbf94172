/*
 * Binds a list of Comment objects to rows that show an avatar, nickname, floor, date, text, praise
 * and trample counts, and a grid of pictures. A second list, lcd, supplies each row's pictures by
 * the same index. Tapping the praise or trample icon posts an add or delete status request, chosen
 * by whether the icon is selected. On a successful response, the callback changes that Comment in
 * the shared list and calls updateListView to redraw. The next bind then sets the icon's selected
 * state from getIsZStatus or getIsCStatus, and that state decides the next tap's request.
 */
package com.cydanex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Comment;
import com.cydanex.entity.CommentPicture;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.LoadCommentDataList;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> list;
	private FinalBitmap bitmap;
	/**
	 * Index-aligned with list: getView reads lcd.get(position) for every row, so lcd needs at
	 * least as many entries as list.
	 */
	List<LoadCommentDataList> lcd;
	private static final String FLAG = "AddMember";
	/**
	 * Opened from the application's DaoConfig when the adapter is constructed.
	 */
	DbManager db = x.getDb(((CydaNexApplication) CydaNexApplication
			.getInstance()).getDaoConfig());
	CommentPictureAdapter adapter;
	List<CommentPicture> listCommentPicture = new ArrayList<CommentPicture>();

	public CommentAdapter(List<Comment> list,
			List<LoadCommentDataList> listGitfOne, Context context) {
		this.list = list;
		this.context = context;
		this.lcd = listGitfOne;
		bitmap = FinalBitmap.create(context);
	}

	/**
	 * Swaps the backing list reference and asks the ListView to rebind visible rows. The status
	 * callbacks pass the same list back in just to trigger that redraw.
	 */
	public void updateListView(List<Comment> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		System.out.println("position=============>" + position);
		ViewHolder viewHolder;
		// Views are inflated and looked up only when no recycled row is offered. The holder is
		// kept in the view's tag so reused rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_exercise_details_comment, null);
			viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickname);
			viewHolder.tvFloor = (TextView) convertView.findViewById(R.id.tvFloor);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tvPraiseNumber);
			viewHolder.tvTrample = (TextView) convertView.findViewById(R.id.tvTrampleNumber);
			viewHolder.ivTrample = (ImageView) convertView.findViewById(R.id.ivTrample);
			viewHolder.ivPraise = (ImageView) convertView.findViewById(R.id.ivPraise);
			viewHolder.gvPicture = (MyGridView) convertView.findViewById(R.id.gvPicture);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Comment bean = (Comment) getItem(position);
		// Both branches set visibility because a recycled row may still be hidden from an earlier
		// item with empty text.
		if (bean.getData().toString().equals("") || bean.getData().toString().equals(null)) {
			viewHolder.tvContent.setVisibility(View.GONE);
		}else{
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setText(bean.getData());
		}
		
		viewHolder.tvDate.setText(bean.getCtime());
		viewHolder.tvFloor.setText(bean.getFloor() + "楼");
		viewHolder.tvNickName.setText(bean.getNickname());
		viewHolder.tvPraise.setText("(" + bean.getZ_num() + ")");
		viewHolder.tvTrample.setText("(" + bean.getC_num() + ")");
		// The avatar address is the server base with the comment's relative photo path appended.
		x.image().bind(viewHolder.ivPhoto, "http://api.sample-club.example/" + bean.getPhoto());

		// Listeners are set again on every bind, so a recycled row's icon acts on its current
		// position. Praise requests use type "2", and the icon's selected state picks add or
		// delete.
		viewHolder.ivPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					addCommentStatus(list.get(position).getCid(), "2", v, position);
				} else {
					delCommentStatus(list.get(position).getCid(), "2", v, position);
				}
			}
		});

		// Trample requests use type "1". For example, tapping an unselected trample icon calls
		// addCommentStatus(cid, "1", ...).
		viewHolder.ivTrample.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					addCommentStatus(list.get(position).getCid(), "1", v, position);
				} else {
					delCommentStatus(list.get(position).getCid(), "1", v, position);
				}
			}
		});

		// Selection is set on every bind, in both branches, since recycled icons keep old state.
		// It is the value the click listeners above test.
		if (bean.getIsZStatus().equals("1")) {
			viewHolder.ivPraise.setSelected(true);
		} else {
			viewHolder.ivPraise.setSelected(false);
		}

		if (bean.getIsCStatus().equals("1")) {
			viewHolder.ivTrample.setSelected(true);
		} else {
			viewHolder.ivTrample.setSelected(false);
		}

		// A row with no pictures hides the grid. Otherwise the grid gets a new
		// CommentPictureAdapter over that entry's infos.
		if(lcd.get(position).getInfos().size()!=0){
			viewHolder.gvPicture.setVisibility(View.VISIBLE);			
			viewHolder.gvPicture.setAdapter(new CommentPictureAdapter(lcd.get(position).getInfos(), context));
		}else{
			viewHolder.gvPicture.setVisibility(View.GONE);
		} 			
		
		return convertView;
	}

	/**
	 * Posts "p", a JSON string built by HttpParamsUtil from mid, cid, type and aid, together with
	 * "s", the session id. Only on result "1" does it deselect the icon, set the matching status
	 * to "0" and lower its count by one.
	 */
	private void delCommentStatus(String cid, final String type, final View view,
			final int position) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("cid", cid);
		paramsUtil.put("type", type);
		// aid comes from the stored "aid" preference through PreferencesUtil.
		paramsUtil.put("aid", PreferencesUtil.getString(context, "aid", "circle_aid"));

		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.sample-club.example/comment/delcommentstatus", params,
				new AjaxCallBack<String>(context) {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						System.out.println("取消踩赞=====================>" + t);
						try {
							JSONObject jo = new JSONObject(t);
							// Any result other than "1" shows the server's "msg" text and leaves
							// the row unchanged.
							if (jo.getString("result").equals("1")) {
								ToastUtil.showToastbyString(context, "取消评论成功");
								view.setSelected(false);
								// Type "1" is the trample status and count; type "2" is the praise
								// status and count, matching the listeners in getView.
								if (type.equals("1")) {
									
									list.get(position).setIsCStatus("0");
									// The count is stored as a string, so it is parsed, lowered
									// and stored back: "5" becomes "4".
									list.get(position).setC_num(String.valueOf(Integer.valueOf(list.get(position).getC_num()) - 1));
									updateListView(list);
								} else if (type.equals("2")) {
								
									list.get(position).setIsZStatus("0");
									list.get(position).setZ_num(String.valueOf(Integer.valueOf(list.get(position).getZ_num()) - 1));
									updateListView(list);
								}

							} else {
								ToastUtil.showToastbyString(context, jo.getString("msg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Failure is only logged, so the icon and count stay as they were before the
					// tap.
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						System.out.println("strMsg=================>" + strMsg);
					}
				});
	}

	/**
	 * Mirror of delCommentStatus against the add endpoint. On result "1" it selects the icon, sets
	 * the matching status to "1" and raises the count by one.
	 */
	private void addCommentStatus(String cid, final String type, final View view,
			final int position) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("cid", cid);
		paramsUtil.put("type", type);
		paramsUtil.put("aid", PreferencesUtil.getString(context, "aid", "circle_aid"));

		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.sample-club.example/comment/addcommentstatus", params,
				new AjaxCallBack<String>(context) {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						System.out.println("添加踩赞=====================>" + t);
						try {
							JSONObject jo = new JSONObject(t);
							if (jo.getString("result").equals("1")) {
								ToastUtil.showToastbyString(context, "成功");
								view.setSelected(true);
								if (type.equals("1")) {
									
									list.get(position).setIsCStatus("1");
									list.get(position).setC_num(String.valueOf(Integer.valueOf(list.get(position).getC_num()) + 1));
									updateListView(list);
								} else if (type.equals("2")) {
									
									list.get(position).setIsZStatus("1");
									// For example, Z_num "4" becomes "5", and the redraw shows
									// "(5)".
									list.get(position).setZ_num(String.valueOf(Integer.valueOf(list.get(position).getZ_num()) + 1));
									updateListView(list);
								}

							} else {
								ToastUtil.showToastbyString(context, jo.getString("msg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						System.out.println("strMsg=================>" + strMsg);
					}
				});
	}

	/**
	 * Caches one row's child views so getView can reuse them from the view's tag.
	 */
	private class ViewHolder {
		TextView tvNickName, tvFloor, tvDate, tvContent, tvPraise, tvTrample;
		ImageView ivPhoto, ivPraise, ivTrample;
		MyGridView gvPicture;
	}

	/**
	 * Broadcasts an intent whose action and "data" extra are both "commentStatus", the value of
	 * the field below.
	 */
	public void sendRefreshListview() {
		Intent intent = new Intent();
		intent.putExtra("data", "commentStatus");
		intent.setAction(commentStatus);
		context.sendBroadcast(intent);
	}

	private String commentStatus = "commentStatus";

	/**
	 * Appends without a redraw. lcd needs a matching entry through addItems, or getView's
	 * lcd.get(position) reads the wrong row or goes out of range.
	 */
	public void addItem(Comment bean) {
		list.add(bean);
	}
	public void addItems(LoadCommentDataList bean) {
		lcd.add(bean);
	}

}
