/*
 * Binds a list of GroupListModel rows to recycled row views that show each group's photo, name, an
 * official badge, and either a join button or a joined label. Tapping the join button starts a
 * two-request flow. getGroupDetails asks the server whether the group needs verification, then
 * either opens EnterGroupApplyActivity or calls addGroup to join directly. A successful join marks
 * the row joined, refreshes the list, broadcasts "groupToUpDatas" and opens ChatActivity for the
 * group. Both requests send their JSON parameters under "p" and the session id from Contacts under
 * "s".
 */
package com.cydanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.cydanex.entity.GroupListModel;
import com.cydanex.group.EnterGroupApplyActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListAdapter extends BaseAdapter{
	private static final String TAG = "FriendApplyAdapter";
	private Context mContext;
	/**
	 * Holder for the row currently being bound; getView reassigns it on every call.
	 */
	private ViewHolder viewHolder;
	private List<GroupListModel> list = null;
	/**
	 * FinalBitmap loader created once from the context and reused for every row's photo.
	 */
	private FinalBitmap bitmap;
	public GroupListAdapter(Context mContext,List<GroupListModel> list) {
		this.mContext = mContext;
		this.list = list;
		bitmap = FinalBitmap.create(mContext);
		
	}
	
	/**
	 * Replaces the backing list and redraws; addGroup also calls it with the same list after
	 * changing one row.
	 */
	public void updateListView(List<GroupListModel> list){  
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
		// The position doubles as the id, so ids do not stay with a group across updateListView
		// calls.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		viewHolder = null;
		// Only a new row is inflated and has its child views looked up; a recycled row reuses the
		// holder stored in its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_search_group_list, null);
			viewHolder.imgUserAvatar = (ImageView) view.findViewById(R.id.imgUserAvatar);
			viewHolder.tvGroupName = (TextView) view.findViewById(R.id.tvGroupName);
			viewHolder.tvReceiveToBeFriend = (TextView) view.findViewById(R.id.tvReceiveToBeFriend);
			viewHolder.tvAlreadyBeFriend = (TextView) view.findViewById(R.id.tvAlreadyBeFriend);
			viewHolder.ivOfficalGroup = (ImageView) view.findViewById(R.id.ivOfficalGroup);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Both branches set the image because rows are recycled; clearing the drawable stops a
		// previous row's photo from showing on a group without one.
		if(!TextUtils.isEmpty(list.get(position).getGroupphoto())){
			bitmap.display(viewHolder.imgUserAvatar, "http://app-backend.example/"+list.get(position).getGroupphoto());
		} else {
			viewHolder.imgUserAvatar.setImageDrawable(null);
		}
		// The badge shows only when the photo path equals this exact string. INVISIBLE rather than
		// GONE keeps the row layout the same either way.
		if("uploads/group/officialgroup.png".equals(list.get(position).getGroupphoto())){
			viewHolder.ivOfficalGroup.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivOfficalGroup.setVisibility(View.INVISIBLE);
		}
		final GroupListModel bean = (GroupListModel) getItem(position);
		viewHolder.tvGroupName.setText(bean.getGroupname());
		
		
		
		// The listener reads list at click time with the captured position, so it uses whichever
		// list updateListView installed last.
		viewHolder.tvReceiveToBeFriend.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							getGroupDetails(list.get(position).getGid(),position);
						}
				});
		
		
		 
		String isJoin = list.get(position).getIsJoin();
		
		System.out.println("isJoin============>"+isJoin);
		// "0" means not joined and shows the join button; any other value shows the joined label.
		if(isJoin.equals("0")){
			System.out.println("未加入");
			viewHolder.tvReceiveToBeFriend.setVisibility(View.VISIBLE);
			viewHolder.tvAlreadyBeFriend.setVisibility(View.GONE);
		}else{
			System.out.println("已加入");
			viewHolder.tvReceiveToBeFriend.setVisibility(View.GONE);
			viewHolder.tvAlreadyBeFriend.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	
	//判断是否需要审核  需要进审核页面  不需要直接加入群
	protected void getGroupDetails(final String gid , final int position) {
		// The reply is read as {"result":1,"data":{"verify":...}}; any other result shows the
		// reply's "msg" as a toast. JSON errors are only printed, and onFailure adds nothing to
		// the base callback.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", gid); 
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://app-backend.example/group/groupinfo", params, new AjaxCallBack<String>(mContext) {
			
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jo = new JSONObject(t);
					if (1 == jo.getInt("result")) {
						JSONObject data = jo.getJSONObject("data");
						String verify = data.getString("verify");
						
						// A verify value of "1" opens the apply screen with the gid. Any other
						// value joins at once through addGroup, which reads the gid again from the
						// list row.
						if(verify.equals("1")){
							Intent intent = new Intent(mContext, EnterGroupApplyActivity.class);
							intent.putExtra("gid", gid);
							// NEW_TASK lets startActivity work when mContext is not an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}else{
							addGroup(list.get(position).getGid(), position);
						}
					}else {
						ToastUtil.showToastbyString(mContext, jo.getString("msg"));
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
	
	
	private void addGroup(String gid, final int position) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", gid);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params==========>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://app-backend.example/group/joingroup", params, new AjaxCallBack<String>(mContext) {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t);
					if (1 == jsonObject.getInt("result")) {
						// Marking the row joined before updateListView makes getView hide this
						// row's join button and show its joined label.
						list.get(position).setIsJoin("1");
						updateListView(list);
						ToastUtil.showToastbyString(mContext, "加入该群成功");
						// Lets any receiver registered for "groupToUpDatas" reload its group data.
						mContext.sendBroadcast(new Intent("groupToUpDatas").putExtra("data", "groupToUpDatas"));
						
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("groupId", list.get(position).getEasemobgid()); // 环信端的群组id
						intent.putExtra("groupname", list.get(position).getGroupname());// 群组中文名称
						intent.putExtra("chatType", 2);// 单聊还是群聊
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						
					} else {
						
						// On a result other than 1, the server's "msg" is shown as a long toast.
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
	
	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById calls.
	 */
	class ViewHolder{
		ImageView imgUserAvatar;
		TextView  tvGroupName;
		TextView  tvAlreadyBeFriend;
		TextView  tvReceiveToBeFriend;
		ImageView ivOfficalGroup;
	}

}
