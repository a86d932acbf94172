/*
 * Backs a list of group members with one extra trailing cell that opens the add-member screen.
 * getView binds each row through a ViewHolder kept in the row's tag and picks one of three
 * layouts: the trailing add cell, a member whose mid is "10000" shown with the local imgUserPhoto
 * view, or any other member whose avatar is loaded from the server. Tapping a member who is not
 * the current user (Contacts.mid) posts a getFriendInfo request with the user's mid, the member's
 * mid and the session id, and the reply's data.type decides which detail activity starts. Tapping
 * yourself opens FriendDetailInfoActivity in MemberManage mode without any request.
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
import android.widget.Toast;

import com.cydanex.NewFriendsDetailsActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupMemberListModel;
import com.cydanex.group.BuildNewGroupActivity;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.utils.HttpParamsUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberListAdapter extends BaseAdapter {
	/**
	 * Held by reference: positions 0 to size()-1 map to members and position size() is the add
	 * cell.
	 */
	private List<GroupMemberListModel> list;
	private Context context;
	private static final String FLAG = "AddMember";
	private FinalBitmap bitmap;

	public GroupMemberListAdapter(List<GroupMemberListModel> list, Context context) {
		this.list = list;
		this.context = context;
		// One FinalBitmap per adapter, used to load member avatars into the row image views.
		bitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		// One more than the member count. With 3 members this returns 4: positions 0–2 are members
		// and position 3 is the add cell. An empty list still yields the single add cell.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a holder is created only for a newly inflated view and is
		// otherwise read back from the tag. Each branch below then sets the visibility of all the
		// views it touches, which clears state left by the row's previous use.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_number_list1, null);
			viewHolder.imgUserAvatar = (ImageView) convertView.findViewById(R.id.imgUserAvatar);
			viewHolder.imgAddPlus = (ImageView) convertView.findViewById(R.id.imgAddPlus);
			viewHolder.imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The extra cell after the last member is the "add member" button
		if (position == list.size()) {
			System.out.println("position===========>" + position);
			System.out.println("list.size===========>" + list.size());
			viewHolder.imgAddPlus.setVisibility(View.VISIBLE);
			viewHolder.imgUserAvatar.setVisibility(View.INVISIBLE);
			viewHolder.imgUserPhoto.setVisibility(View.INVISIBLE);
			viewHolder.tvUserName.setVisibility(View.INVISIBLE);
			// A new listener is attached on each bind, so it always matches the current cell.
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
			viewHolder.imgAddPlus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BuildNewGroupActivity.class);
					intent.putExtra("flag", FLAG);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		} else {
			// Members whose mid is "10000" get the imgUserPhoto view and no remote avatar load.
			// All other members take the else branch and load their photo URL.
			if (list.get(position).getMid().equals("10000")) {
				System.out.println("美号是10000");
				viewHolder.imgUserPhoto.setVisibility(View.VISIBLE);
				viewHolder.imgUserAvatar.setVisibility(View.INVISIBLE);
				viewHolder.imgAddPlus.setVisibility(View.INVISIBLE);
				viewHolder.tvUserName.setText(list.get(position).getNickname());
				viewHolder.tvUserName.setVisibility(View.VISIBLE);
				viewHolder.imgUserPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The current user is matched by Contacts.mid and opens their own detail
						// screen without a network call.
						if (list.get(position).getMid().equals(Contacts.mid)) {
							Intent intent = new Intent(context, FriendDetailInfoActivity.class);
							intent.putExtra("flag", "MemberManage");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							// This follows the same steps as getFriendDetails, but for type 1 it
							// passes only flag Friends and the member's fmid instead of the
							// profile fields. The intent is final so that the callback can fill it
							// in later.
							final Intent intent = new Intent();
							FinalHttp finalHttp = AppManager.getFianlHttp();
							AjaxParams params = AppManager.getAjaxParams();
							HttpParamsUtil paramsUtil = new HttpParamsUtil();
							paramsUtil.put("mid", Contacts.mid);
							paramsUtil.put("fmid", list.get(position).getMid());
							params.put("p", paramsUtil.getJsonStr());
							// This prints before the session id is added, so the logged params
							// hold only p.
							System.out.println("params=======>" + params);
							params.put("s", Contacts.session_id);
							finalHttp.post("https://api.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(context) {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									System.out.println("打印的+===========>" + t);
									try {
										JSONObject jsonObject = new JSONObject(t);
										// A result of 1 means success. Any other value shows the
										// server's msg as a toast.
										if (1 == jsonObject.getInt("result")) {
											JSONObject jsonData = jsonObject.getJSONObject("data");
											String type = jsonData.getString("type");
											System.out.println("type======>" + type);
											// Type 1 opens the friend detail screen and type 2
											// opens the new-friend screen with profile fields from
											// data. Any other type does nothing.
											if (type.equals("1")) {
												intent.setClass(context, FriendDetailInfoActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("flag", "Friends");
												intent.putExtra("fmid", list.get(position).getMid());
												context.startActivity(intent);

											} else if (type.equals("2")) {
												intent.setClass(context, NewFriendsDetailsActivity.class);
												intent.putExtra("nickname", jsonData.getString("nickname"));
												intent.putExtra("mid", jsonData.getString("mid"));
												intent.putExtra("city", jsonData.getString("city"));
												intent.putExtra("photo", jsonData.getString("photo"));
												intent.putExtra("source_type", "1");
												intent.putExtra("source", "搜索美号");
												intent.putExtra("verify", jsonData.getString("verify"));
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intent);
											}

										} else {
											Toast.makeText(context, jsonObject.getString("msg"),
													Toast.LENGTH_LONG).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								// Failures go only to the base callback, and nothing is shown to
								// the user here.
								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
								}
							});
						}

					}
				});
			} else {
				System.out.println("这里的position============>" + position);
				System.out.println("这里的list============>" + list.size());
				viewHolder.imgUserAvatar.setVisibility(View.VISIBLE);
				viewHolder.imgAddPlus.setVisibility(View.INVISIBLE);
				viewHolder.imgUserPhoto.setVisibility(View.INVISIBLE);
				// The photo field is a path appended to the server base address and loaded
				// asynchronously.
				bitmap.display(viewHolder.imgUserAvatar, "http://api.example/" + list.get(position).getPhoto());
				viewHolder.tvUserName.setText(list.get(position).getNickname());
				viewHolder.tvUserName.setVisibility(View.VISIBLE);
				viewHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (list.get(position).getMid().equals(Contacts.mid)) {
							Intent intent = new Intent(context, FriendDetailInfoActivity.class);
							intent.putExtra("flag", "MemberManage");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							getFriendDetails(list.get(position).getMid());
						}

					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Fetches a member's profile from getFriendInfo and opens a detail screen from the reply. p is
	 * a JSON string built by HttpParamsUtil that holds the current user's mid and the target's
	 * fmid, and s carries the session id. On result 1, type 1 starts FriendDetailInfoActivity with
	 * nickname, remark (read from key rmark), city, grade, fmid, source, photo and flag
	 * NewFriends, while type 2 starts NewFriendsDetailsActivity with source_type 1. A
	 * JSONException, such as from a missing key, leaves the user on the current screen.
	 */
	protected void getFriendDetails(String mid) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", mid);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params=======>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(context) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("打印的+===========>" + t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (1 == jsonObject.getInt("result")) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						String type = jsonData.getString("type");
						System.out.println("type======>" + type);
						if (type.equals("1")) {
							Intent intent = new Intent(context, FriendDetailInfoActivity.class);
							intent.putExtra("nickname", jsonData.getString("nickname"));
							intent.putExtra("remark", jsonData.getString("rmark"));
							intent.putExtra("city", jsonData.getString("city"));
							intent.putExtra("grade", jsonData.getString("grade"));
							intent.putExtra("fmid", jsonData.getString("fmid"));
							intent.putExtra("source", jsonData.getString("source"));
							intent.putExtra("photo", jsonData.getString("photo"));
							intent.putExtra("flag", "NewFriends");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);

						} else if (type.equals("2")) {
							Intent intent = new Intent(context, NewFriendsDetailsActivity.class);
							intent.putExtra("nickname", jsonData.getString("nickname"));
							intent.putExtra("mid", jsonData.getString("mid"));
							intent.putExtra("city", jsonData.getString("city"));
							intent.putExtra("photo", jsonData.getString("photo"));
							intent.putExtra("source_type", "1");
							intent.putExtra("source", "搜索美号");
							intent.putExtra("verify", jsonData.getString("verify"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}

					} else {
						Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Holds the row's views so that findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView imgUserAvatar, imgAddPlus, imgUserPhoto;
		private TextView tvUserName;
	}
}
