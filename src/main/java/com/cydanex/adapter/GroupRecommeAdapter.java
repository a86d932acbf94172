/*
 * Lists recommended groups. Each row shows the group's photo, its name, its member count over
 * capacity, and a join control whose state follows the item's status. Tapping join while a network
 * is available fires two independent requests: joingroup for the row's gid and updateguide with
 * guide 2, and neither waits for the other. A successful join marks the item with status 2,
 * refreshes the list, opens ChatActivity for that group, broadcasts the finish action and stores a
 * grouprecomme preference.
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
import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.ChatActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupRecomme;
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
import org.xutils.DbManager;
import org.xutils.x;

public class GroupRecommeAdapter extends BaseAdapter {
	private List<GroupRecomme> list = null;
	private Context mContext;
	/**
	 * A single holder field that is reassigned on every getView call. Click listeners capture
	 * position, not this field.
	 */
	private ViewHolder viewHolder;
	private FinalBitmap bitmap;
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	private String groupToUpData = "groupToUpDatas";
	/**
	 * Used both as the broadcast action and as the data extra sent after a successful join.
	 */
	private String flag = "finish";

	public GroupRecommeAdapter(Context mContext, List<GroupRecomme> countries) {
		this.mContext = mContext;
		this.list = countries;
		bitmap = FinalBitmap.create(mContext);
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<GroupRecomme> list) {
		// groupJoin passes the same list back after changing a status. notifyDataSetChanged is
		// what makes the visible rows rebind.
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
	public View getView(final int position, View view, ViewGroup arg2) {
		viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_area_offical_group, null);
			viewHolder.imgUserAvatar = (ImageView) view.findViewById(R.id.imgUserAvatar);
			viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			viewHolder.tvShuoMing = (TextView) view.findViewById(R.id.shuoMing);
			viewHolder.tvReceive = (TextView) view.findViewById(R.id.tvReceiveToBeFriend);
			viewHolder.tvReceived = (TextView) view.findViewById(R.id.tvAlreadyBeFriend);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// With no photo path the image is cleared, so a recycled row does not keep the previous
		// group's picture.
		if(!TextUtils.isEmpty(list.get(position).getGroupphoto())){
			bitmap.display(viewHolder.imgUserAvatar, "http://api.example/" + list.get(position).getGroupphoto()); 
		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}
		viewHolder.tvUserName.setText(list.get(position).getGroupname());
		// Shown as numuser/maxuser. For example, 12 members out of 50 reads "12/50".
		viewHolder.tvShuoMing.setText(list.get(position).getNumuser() + "/" + list.get(position).getMaxuser());
		String status = list.get(position).getStatus();
		// Status 0 shows the join button and status 1 shows the tvReceived label. Any other value,
		// such as the 2 set after a successful join, shows that label with its text set to "已加入".
		if ("0".equals(status)) {
			viewHolder.tvReceive.setVisibility(View.VISIBLE);
			viewHolder.tvReceived.setVisibility(View.GONE);
		} else if ("1".equals(status)) {
			viewHolder.tvReceive.setVisibility(View.GONE);
			viewHolder.tvReceived.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvReceive.setVisibility(View.GONE);
			viewHolder.tvReceived.setVisibility(View.VISIBLE);
			viewHolder.tvReceived.setText("已加入");
		}

		// Rebound on every getView, so the captured position matches the row's current item.
		viewHolder.tvReceive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Utils.isNetworkAvailable(mContext)) {

						// updateguide is sent right after groupJoin starts and does not wait for
						// the join result, so it goes out even if the join fails.
						groupJoin(position);
						updateguide();

				} else {
					ToastUtil.showToastbyString(mContext, "请检查网络");
				}
			}
		});

		return view;
	}

	/**
	 * Posts guide 2 for the current user to updateguide. Success does nothing further, a result
	 * other than 1 shows the server's msg, and failures are only logged under the tag
	 * updateUserInfo.
	 */
	protected void updateguide() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("guide", "2");
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/User/updateguide", params, new AjaxCallBack<String>(mContext) {
			@Override
			public void onStart() {
				super.onStart();
				Log.w("updateUserInfo", "onStart");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.w("updateUserInfo", "onSuccess" + t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (1 == jsonObject.getInt("result")) {

					} else {
						Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.w("updateUserInfo", "onFailure" + strMsg + errorNo);
			}
		});

	}

	/**
	 * Posts the current user's mid and the row's gid to joingroup. On result 1 it sets the item's
	 * status to 2 and rebinds, so the row switches to the joined label. It then starts
	 * ChatActivity with chatType 2, the gid, the easemobgid as groupId and the group name,
	 * broadcasts the finish action, and writes grouprecomme to preferences. Other results show the
	 * server's msg, and a JSONException stops processing. position is read again when the reply
	 * arrives, so the list must not be replaced or reordered in the meantime.
	 */
	protected void groupJoin(final int position) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", list.get(position).getGid());
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params==========>" + params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/group/joingroup", params, new AjaxCallBack<String>(mContext) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("tt=========>" + t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (1 == jsonObject.getInt("result")) {
						list.get(position).setStatus("2");
						updateListView(list);
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("gid", list.get(position).getGid());
						System.out.println("list=========:>+"+list.get(position).getGid());
						intent.putExtra("groupId", list.get(position).getEasemobgid());
						intent.putExtra("groupname", list.get(position).getGroupname());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						
						sendReciverToActivity();
						PreferencesUtil.putString(mContext, "grouprecomme", "grouprecomme", "grouprecomme");

					} else {
						Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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

	protected void sendReciverToGroup() {
		Intent intent = new Intent();
		intent.putExtra("data", groupToUpData);
		intent.setAction(groupToUpData);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Sends an implicit broadcast whose action and data extra are both the flag value, "finish".
	 */
	protected void sendReciverToActivity() {
		Intent intent = new Intent();
		intent.putExtra("data", flag);
		intent.setAction(flag);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Caches the row views: tvReceive is the join button and tvReceived is the status label.
	 */
	class ViewHolder {
		ImageView imgUserAvatar;
		TextView tvUserName;
		TextView tvShuoMing;// 说明
		TextView tvReceive, tvReceived;
	}
}
