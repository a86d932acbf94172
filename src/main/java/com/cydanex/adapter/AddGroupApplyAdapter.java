/*
 * Renders a list of requests to join a group and lets the current user approve one. getView binds
 * each AddGroupApply row to recycled views and wires the accept button to agreeFriend. agreeFriend
 * posts the approval and, at the same moment, calls getGroupDetails for the same group. The two
 * requests are not ordered against each other: agreeFriend's callback updates the row status,
 * while getGroupDetails fills the shared easemobgid field and writes the applicant's photo and
 * nickname to preferences. Both callbacks index the list by the row position captured at click
 * time.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.AddGroupApply;
import com.cydanex.entity.Contacts;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupApplyAdapter extends BaseAdapter {
	private static final String TAG = "FriendApplyAdapter";

	/**
	 * Backing data, replaced whole by updateListView; getCount reads its size, so it must be
	 * non-null while the adapter is attached.
	 */
	private List<AddGroupApply> list = null;

	private Context mContext;

	/**
	 * Overwritten on every getView call, so after binding it refers to the last row bound, not to
	 * any particular row.
	 */
	private ViewHolder viewHolder;

	private FinalBitmap bitmap;

	/**
	 * Written only by getGroupDetails after a groupinfo reply with result 1; null until then.
	 */
	private String easemobgid;

	public AddGroupApplyAdapter(Context mContext, List<AddGroupApply> list) {
		this.mContext = mContext;
		this.list = list;
		bitmap = FinalBitmap.create(mContext);
	}

	/**
	 * Swaps in the given list and rebinds the visible rows; the callbacks pass the same list back
	 * to force a redraw after changing an item.
	 */
	public void updateListView(List<AddGroupApply> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when no recycled view is offered; otherwise it reuses the holder kept in
	 * the view's tag. Every branch sets the image and both button visibilities, so a recycled row
	 * keeps no state from the item it showed before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_add_group_apply, null);
			viewHolder.imgUserAvatar = (ImageView) convertView
					.findViewById(R.id.imgUserAvatar);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewHolder.tvShuoMing = (TextView) convertView
					.findViewById(R.id.shuoMing);
			viewHolder.tvReceive = (TextView) convertView
					.findViewById(R.id.tvReceiveToBeFriend);
			viewHolder.tvReceived = (TextView) convertView
					.findViewById(R.id.tvAlreadyBeFriend);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Photo is a path relative to the image host; an empty or null path clears the image so a
		// recycled row does not show another user's avatar.
		if (!TextUtils.isEmpty(list.get(position).getPhoto())) {
			bitmap.display(viewHolder.imgUserAvatar,
					"http://api.example/" + list.get(position).getPhoto());
		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}

		viewHolder.tvUserName.setText(list.get(position).getNickname());
		// A null group name falls back to the words for "this group", giving nickname + 申请加入 + 本群.
		if (list.get(position).getGroupname() == null) {
			viewHolder.tvShuoMing.setText(list.get(position).getNickname()
					+ "申请加入" + "本群");
		} else {
			viewHolder.tvShuoMing.setText(list.get(position).getNickname()
					+ "申请加入" + list.get(position).getGroupname());
		}

		// "0" shows the accept button; "1", "2" and any other value hide it and show a label
		// reading agreed, refused or ignored respectively.
		String status = list.get(position).getStatus();
		if ("0".equals(status)) {
			viewHolder.tvReceive.setVisibility(View.VISIBLE);
			viewHolder.tvReceived.setVisibility(View.GONE);
		} else {

			if ("1".equals(status)) {
				viewHolder.tvReceive.setVisibility(View.GONE);
				viewHolder.tvReceived.setVisibility(View.VISIBLE);
				viewHolder.tvReceived.setText("已同意");
			} else if ("2".equals(status)) {
				viewHolder.tvReceive.setVisibility(View.GONE);
				viewHolder.tvReceived.setVisibility(View.VISIBLE);
				viewHolder.tvReceived.setText("已拒绝");

			} else {
				viewHolder.tvReceive.setVisibility(View.GONE);
				viewHolder.tvReceived.setVisibility(View.VISIBLE);
				viewHolder.tvReceived.setText("已忽略");
			}
		}

		// the holder of this row, not the last one bound
		final ViewHolder rowHolder = viewHolder;
		// The button is hidden before the server answers. If the approval fails, agreeFriend calls
		// notifyDataSetChanged, and because the status is still "0" the rebind shows the button
		// again. Without a network the click only shows a toast.
		viewHolder.tvReceive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(mContext)) {
					agreeFriend("1", position);
					rowHolder.tvReceive.setVisibility(View.GONE);
					rowHolder.tvReceived.setVisibility(View.VISIBLE);
				} else {
					ToastUtil.showToastbyString(mContext, "请检查网络");
				}

			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView imgUserAvatar;
		TextView tvUserName;
		TextView tvShuoMing;
		TextView tvReceive;
		TextView tvReceived;
	}

	/**
	 * Posts the decision rst ("1" from the accept button) for the applicant gmid on behalf of the
	 * current member, together with the session id.
	 */
	private void agreeFriend(final String rst, final int position) {
		final FinalHttp finalHttp = AppManager.getFianlHttp();
		final AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// Items with no gid of their own use the group id saved in preferences under "group_mid";
		// the same id goes to both the approval and the group-info request.
		if(list.get(position).getGid()==null){
			paramsUtil.put("gid", PreferencesUtil.getString(mContext, "group_mid", "group_mid"));
			getGroupDetails(PreferencesUtil.getString(mContext, "group_mid", "group_mid"), position);
			
		}else{
		paramsUtil.put("gid", list.get(position).getGid());
		getGroupDetails(list.get(position).getGid(), position);
		}
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gmid", list.get(position).getMid());
		paramsUtil.put("rst", rst);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		// The callbacks run after getView has returned and read list.get(position) as it stands
		// when the reply arrives.
		finalHttp.post("https://api.example/" + "group/agreeapply", params,
				new AjaxCallBack<String>(this.mContext) {

					@Override
					public void onStart() {
						super.onStart();

						Log.w(TAG, "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						Log.w(TAG, "onSuccess" + t);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t);
							int resultCode = jsonObject.getInt("result");
							// On result 1 the item is marked "1" and the rows rebind, turning the
							// button into the agreed label.
							if (1 == resultCode) {
								list.get(position).setStatus("1");
								updateListView(list);
								
								// getGroupDetails is not awaited, so this can print null or a
								// value from an earlier request.
								System.out.println("easemobgid==========:>"+easemobgid);

							} else {
								ToastUtil.showToastbyString(mContext,
										jsonObject.getString("msg"));
								// Any other result shows the server's msg; the rebind restores the
								// hidden button because the status was left at "0".
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w(TAG, "onFailure" + strMsg + errorNo);
						// Network failures also rebind, bringing the accept button back for
						// another try.
						notifyDataSetChanged();
					}
				});

	}
	
	
	
/**
 * Fetches the group's details and, on result 1, keeps data.easemobgid in the field and saves the
 * applicant's photo and nickname keyed by the applicant's mid, with easemobgid plus a suffix as
 * the last argument. Any other result only toasts msg; failures do nothing.
 */
private void getGroupDetails(String gid, final int position) {

	final FinalHttp finalHttp = AppManager.getFianlHttp();
	final AjaxParams params = AppManager.getAjaxParams();
	final HttpParamsUtil paramsUtil = new HttpParamsUtil();
	paramsUtil.put("gid", gid);
	paramsUtil.put("mid", Contacts.mid);
	params.put("p", paramsUtil.getJsonStr());
	params.put("s", Contacts.session_id);
	finalHttp.post("https://api.example/"+"group/groupinfo",
			params, new AjaxCallBack<String>(mContext) {
				
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					System.out.println("群详情=============>" + t);
					JSONObject jo = null;
					try {
						jo = new JSONObject(t);
						int resultCode = jo.getInt("result");
						if (1 == resultCode) {
							JSONObject joData=jo.getJSONObject("data");
							System.out.println("joData==="+joData);
							 easemobgid=joData
									.getString("easemobgid");
							PreferencesUtil.putString(mContext, list.get(position).getMid(), list.get(position).getPhoto(), easemobgid+"groupMemberPhoto");
							PreferencesUtil.putString(mContext, list.get(position).getMid(), list.get(position).getNickname(), easemobgid+"groupMemberNickName");

						} else {
							ToastUtil.showToastbyString(mContext,
									jo.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
}
}
