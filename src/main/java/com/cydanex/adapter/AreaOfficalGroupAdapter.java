/*
 * Lists official groups with their photo, name and member count, and lets the user join one.
 * getView chooses between a join button and a joined label from each item's isjoin and status. The
 * button calls groupJoin, which posts the join request. On success it marks the item, refreshes
 * the list, broadcasts an update and opens the group chat.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.chat.ChatActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.OfficalGroupModel;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaOfficalGroupAdapter extends BaseAdapter {
	private static final String TAG = "FriendApplyAdapter";

	/**
	 * Backing data; getCount reads its size, so it must be non-null while the adapter is attached.
	 */
	private List<OfficalGroupModel> list = null;

	private Context mContext;

	private ViewHolder viewHolder;

	private FinalBitmap bitmap;

	/**
	 * Action string of the broadcast sent after a successful join; receivers must register for
	 * exactly this value.
	 */
	private String groupFlag = "groupToUpDatas";

	public AreaOfficalGroupAdapter(Context mContext,
			List<OfficalGroupModel> list) {
		this.mContext = mContext;
		this.list = list;
		bitmap = FinalBitmap.create(mContext);
	}

	public void updateListView(List<OfficalGroupModel> list) {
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
	 * Rows are inflated only when no recycled view is given; otherwise the holder stored in the
	 * view's tag is reused.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_area_offical_group, null);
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

		// An empty group photo clears the image so a recycled row does not keep another group's
		// picture.
		if (!TextUtils.isEmpty(list.get(position).getGroupphoto())) {
			bitmap.display(viewHolder.imgUserAvatar,
					"http://api.example/" + list.get(position).getGroupphoto());
		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}

		viewHolder.tvUserName.setText(list.get(position).getGroupname());
		// Shows current over maximum members; for example 12 and 50 give "12/50".
		viewHolder.tvShuoMing.setText(list.get(position).getNumuser()
				+ "/" +list.get(position).getMaxuser());

		String status = list.get(position).getStatus();
		// An isjoin of "1" overrides status and shows the joined label; equals is called on isjoin
		// itself, so every item needs a non-null value.
		if(list.get(position).getIsjoin().equals("1")){
			viewHolder.tvReceive.setVisibility(View.GONE);
			viewHolder.tvReceived.setVisibility(View.VISIBLE);
			viewHolder.tvReceived.setText("已加入");
		}else{
			// When isjoin is not "1", status "0" shows the join button. "1" shows the label
			// without setting its text, so it keeps whatever text it last had. Any other value,
			// such as the "2" set by groupJoin, shows the joined label.
			if ("0".equals(status)) {
				viewHolder.tvReceive.setVisibility(View.VISIBLE);
				viewHolder.tvReceived.setVisibility(View.GONE);
			} else {
				if ("1".equals(status)) {
					viewHolder.tvReceive.setVisibility(View.GONE);
					viewHolder.tvReceived.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvReceive.setVisibility(View.GONE);
					viewHolder.tvReceived.setVisibility(View.VISIBLE);
					viewHolder.tvReceived.setText("已加入");
				}
			}
		}

		// The click only sends the request; the button stays visible until the success callback
		// rebinds the rows.
		viewHolder.tvReceive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(mContext)) {
					groupJoin(position);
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
	 * Sends only the current member id and the item's gid; the reply decides every later step.
	 */
	protected void groupJoin(final int position) {
		final FinalHttp finalHttp = AppManager.getFianlHttp();
		final AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", list.get(position).getGid());
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params==========>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/" + "group/joingroup",
				params, new AjaxCallBack<String>(this.mContext) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w(TAG, "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w(TAG, "onSuccess" + t);
						JSONObject jo;
						try {
							jo = new JSONObject(t);
							int resultCode = jo.getInt("result");
							if (1 == resultCode) {
								// Status "2" makes the next bind fall to the joined-label branch,
								// since it is neither "0" nor "1" and isjoin is unchanged.
								list.get(position).setStatus("2");
								updateListView(list);
								Intent intent=new Intent();
								intent.putExtra("data", "groupToUpDatas");
								intent.setAction(groupFlag);
								mContext.sendBroadcast(intent);
								// groupId is the item's easemobgid, not the gid that was sent to
								// the server.
								Intent intent11 = new Intent(mContext,
										ChatActivity.class);
								// group chat
								intent11.putExtra("groupId",
										list.get(position).getEasemobgid());
								intent11.putExtra("groupname",
										list.get(position).getGroupname());
								intent11.putExtra("chatType", 2);
								// Android requires this flag when an activity is started from a
								// context that is not an Activity, which mContext may be.
								intent11.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent11);
							} else {
								// Other results show the server's msg and leave the item and its
								// button unchanged, so the user can try again.
								Toast.makeText(mContext,
										jo.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Failures are only logged; no item or view state changes.
						Log.w(TAG, "onFailure" + strMsg + errorNo);
					}
				});
	}
}
