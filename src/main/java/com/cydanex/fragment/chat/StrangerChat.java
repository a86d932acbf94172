/*
 * Shows the stranger conversation list in a ListView and opens a chat when a row is tapped. Both
 * loadStrangerChat, run once in onActivityCreated, and refreshList, run after a chat returns or on
 * a "strangerchat" broadcast, rebuild the shared list field from every StrangerConversationList
 * row. For each row they look up the sender's pinned flag, nickname and photo in StrangerContacts,
 * put pinned rows at the front and append the others. The receiver is registered in
 * onActivityCreated and unregistered in onDestroy. After a chat returns, a "personalchat"
 * broadcast is sent so another listener can update its unread count.
 */
package com.cydanex.fragment.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydanex.R;
import com.cydanex.adapter.StrangerChatAdapter;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.StrangerChatActivity;
import com.cydanex.entity.StrangerContacts;
import com.cydanex.entity.StrangerConversationList;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class StrangerChat extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private boolean hidden;
	/**
	 * Opened when the fragment is constructed, so the application instance and its DAO config must
	 * already exist by then.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	List<StrangerConversationList> listStrangerConversationList;
	/**
	 * Backing list handed to each new adapter; every rebuild clears it and refills it in place.
	 */
	List<StrangerConversationList> list= new ArrayList<StrangerConversationList>();
	private ListView listStrangerChat;
	private StrangerChatAdapter adapter;
	/**
	 * Request code for every chat launch; onActivityResult refreshes only for this code.
	 */
	private final static int REFRESH_LIST = 0;//刷新列表
	private View view;
	/**
	 * Holds the last top flag read. selectTopByTo resets it to 0 first, so an unmatched fmid is not
	 * pinned.
	 */
	private int TOP;
	public StrangerChat.ReceiveStrangerchatMessageBroadCast receiveStrangerchatMessageBroadCast;
	/**
	 * Broadcast action sent after a chat closes, carrying flag under the "data" extra.
	 */
	private String personalChatFlag = "personalchat";
	/**
	 * Like TOP, these are reset before each lookup, so an unmatched fmid gets empty values.
	 */
	private String GPHOTO="",GNAME="";
	/**
	 * Action this fragment listens for, and also the "data" value sent with personalChatFlag.
	 */
	private String flag ="strangerchat";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the container's layout params are not applied to the inflated view.
		return inflater.inflate(R.layout.fragment_stranger_chat_layout,null);
	}

	/**
	 * Binds a fresh adapter after filling list; a DbException is only printed, leaving list as far
	 * as it got and no adapter set.
	 */
	private void loadStrangerChat(){
		list.clear();
		try {
			listStrangerConversationList = db.selector(StrangerConversationList.class).findAll();
			if(listStrangerConversationList!= null && !listStrangerConversationList.equals("")) {
				for (int x = 0; x<listStrangerConversationList.size();x++){
					StrangerConversationList bean = new StrangerConversationList();
					String lastmessage = listStrangerConversationList.get(x).getLastmessage();
					String to = listStrangerConversationList.get(x).getFrom();
					String time = listStrangerConversationList.get(x).getMsgtime();
					String unreadcount = listStrangerConversationList.get(x).getUnreadcount();
					// Only a top value of exactly 1 pins. Example: rows A (unpinned), B (pinned),
					// C (pinned) give [A], then [B, A], then [C, B, A], so pinned rows come first
					// in reverse read order.
					if(selectTopByTo(to) == 1) {
						bean.setFmid(to);
						// Each sender costs three separate StrangerContacts queries: top, nickname
						// and photo.
						bean.setFrom(selectGroupNameByTo(to));
						bean.setPhoto(selectGroupPhotoByFmid(to));
						bean.setLastmessage(lastmessage);
						bean.setMsgtime(time);
						bean.setUnreadcount(unreadcount);
						list.add(0,bean);
					}else {
						bean.setFmid(to);
						bean.setFrom(selectGroupNameByTo(to));
						bean.setPhoto(selectGroupPhotoByFmid(to));
						bean.setLastmessage(lastmessage);
						bean.setMsgtime(time);
						bean.setUnreadcount(unreadcount);
						list.add(bean);
					}
				}
				// The ListView is looked up in the activity's view hierarchy, not through this
				// fragment's own view.
				listStrangerChat = (ListView) getActivity().findViewById(R.id.listStrangerChat);
				adapter = new StrangerChatAdapter(list, getActivity());
				listStrangerChat.setAdapter(adapter);
				listStrangerChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {
						StrangerConversationList bean = (StrangerConversationList) adapter.getItem(position);
						Intent intent = new Intent(getActivity(), StrangerChatActivity.class);
						intent.putExtra("userId", bean.getFmid());
						intent.putExtra("chatType", 3);
						// The result comes back to onActivityResult, which rebuilds the list and
						// broadcasts the unread refresh.
						startActivityForResult(intent, REFRESH_LIST);
					}
				});
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the top value of the last matching StrangerContacts row, or 0 when no row matches
	 * fmid.
	 */
	private int selectTopByTo(String fmid) throws DbException {
		TOP = 0;
		List<StrangerContacts> listFriendsContacts = db.selector(StrangerContacts.class).where("fmid","=",fmid).findAll();
		for (int i = 0; i < listFriendsContacts.size(); i++) {
			int top =listFriendsContacts.get(i).getTop();
			TOP = top;
		}
		return TOP;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is rebuilt whatever resultCode the chat returned.
		if (requestCode == REFRESH_LIST) {
			refreshList();
			refreshPersonalChatTabUnreadNsgCount();
		}
	}
	public void refreshPersonalChatTabUnreadNsgCount() {
		Intent intent = new Intent();
		intent.putExtra("data", flag);
		intent.setAction(personalChatFlag);
		getActivity().sendBroadcast(intent);
	}
	/**
	 * Does the same rebuild as loadStrangerChat, but stops before binding when the ListView isn't
	 * found, which leaves list refilled but with no adapter.
	 */
	private void refreshList() {
			list.clear();
			try {
				listStrangerConversationList = db.selector(StrangerConversationList.class).findAll();
				for (int x = 0; x < listStrangerConversationList.size(); x++) {
					StrangerConversationList bean = new StrangerConversationList();
					String lastmessage = listStrangerConversationList.get(x).getLastmessage();
					String fmid = listStrangerConversationList.get(x).getFrom();
					String time = listStrangerConversationList.get(x).getMsgtime();
					String unreadcount = listStrangerConversationList.get(x).getUnreadcount();
					if (selectTopByTo(fmid) == 1) {
						bean.setFmid(fmid);
						bean.setFrom(selectGroupNameByTo(fmid));
						bean.setPhoto(selectGroupPhotoByFmid(fmid));
						bean.setLastmessage(lastmessage);
						bean.setMsgtime(time);
						bean.setUnreadcount(unreadcount);
						list.add(0, bean);
					}else {
						bean.setFmid(fmid);
						bean.setFrom(selectGroupNameByTo(fmid));
						bean.setPhoto(selectGroupPhotoByFmid(fmid));
						bean.setLastmessage(lastmessage);
						bean.setMsgtime(time);
						bean.setUnreadcount(unreadcount);
						list.add(bean);
					}
				}
				listStrangerChat = (ListView) getActivity().findViewById(R.id.listStrangerChat);
				if (listStrangerChat == null) {
					return;
				}
				adapter = new StrangerChatAdapter(list, getActivity());
				listStrangerChat.setAdapter(adapter);
				listStrangerChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {
						StrangerConversationList bean = (StrangerConversationList) adapter.getItem(position);
						Intent intent = new Intent(getActivity(), StrangerChatActivity.class);
						intent.putExtra("userId", bean.getFmid());
						intent.putExtra("chatType", 3);
						startActivityForResult(intent, REFRESH_LIST);
					}
				});
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the photo of the last matching contact row, or "" when no row matches.
	 */
	private String selectGroupPhotoByFmid(String fmid)  throws DbException{
		GPHOTO = "";
		List<StrangerContacts> listStrangerContacts;
		listStrangerContacts= db.selector(StrangerContacts.class).where("fmid","=",fmid).findAll();
		for (int i = 0; i < listStrangerContacts.size(); i++) {
			String photo =listStrangerContacts.get(i).getPhoto();
			GPHOTO = photo;
		}
		return GPHOTO;
	}
	/**
	 * Returns the nickname of the last matching contact row, or "" when no row matches.
	 */
	private String selectGroupNameByTo(String fmid) throws DbException {
		GNAME = "";
		List<StrangerContacts> listStrangerContacts;
		listStrangerContacts= db.selector(StrangerContacts.class).where("fmid","=",fmid).findAll();
		for (int i = 0; i < listStrangerContacts.size(); i++) {
			String nickname =listStrangerContacts.get(i).getNickname();
			GNAME = nickname;
		}
		return GNAME;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		loadStrangerChat();
		// Registered after the first load, so broadcasts from then on trigger refreshList.
		receiveStrangerchatMessageBroadCast = new StrangerChat.ReceiveStrangerchatMessageBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(flag);
		getActivity().registerReceiver(receiveStrangerchatMessageBroadCast, filter);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}
	private void initView() {

	}
	@Override
	public void onClick(View view) {

	}

	public class ReceiveStrangerchatMessageBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits the action to flag; the "data" extra must also equal
			// "strangerchat".
			if (intent.getStringExtra("data").equals("strangerchat")){
				refreshList();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(receiveStrangerchatMessageBroadCast);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
