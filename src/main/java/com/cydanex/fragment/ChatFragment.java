package com.cydanex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.cydanex.R;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.ConversationList;
import com.cydanex.entity.GroupsConversationList;
import com.cydanex.entity.StrangerConversationList;
import com.cydanex.fragment.chat.GroupChat;
import com.cydanex.fragment.chat.PersonalChat;
import com.cydanex.fragment.chat.StrangerChat;
import com.cydanex.utils.Debuger;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 美聊：私聊、群聊、陌生人三个会话列表
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private RelativeLayout rl1, rl2, rl3;
	private TextView tv1, tv2, tv3;
	private TextView tvPersonalChatUnread, tvGroupChatUnread, tvStrangerChatUnread;
	private ViewPager pager;
	private PersonalChat personalChat;
	private GroupChat groupChat;
	private StrangerChat strangerChat;
	/**
	 * The same strings are the broadcast actions and the "data" extras the chat lists listen for.
	 * The lists send action "personalchat" with data "personalchat", "groupchat" or "strangerchat"
	 * to have the unread count of their tab recounted.
	 */
	private String personalChatFlag = "personalchat";
	private String groupChatFlag = "groupchat";
	private String strangerChatFlag = "strangerchat";
	private ReceiveTabUnreadCountBroadCast receiveTabUnreadCountBroadCast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debuger.log_e("ChatFragment", "onCreateView");
		view = inflater.inflate(R.layout.fragment_chat, null);
		initView();
		return view;
	}

	protected void initView() {
		rl1 = (RelativeLayout) view.findViewById(R.id.rlPersonalChat);
		tv1 = (TextView) view.findViewById(R.id.tvPersonalChat);
		tvPersonalChatUnread = (TextView) view.findViewById(R.id.tvPersonalChatUnread);
		rl2 = (RelativeLayout) view.findViewById(R.id.rlGroupChat);
		tv2 = (TextView) view.findViewById(R.id.tvGroupChat);
		tvGroupChatUnread = (TextView) view.findViewById(R.id.tvGroupChatUnread);
		rl3 = (RelativeLayout) view.findViewById(R.id.rlStrangerChat);
		tv3 = (TextView) view.findViewById(R.id.tvStrangerChat);
		tvStrangerChatUnread = (TextView) view.findViewById(R.id.tvStrangerChatUnread);
		pager = (ViewPager) view.findViewById(R.id.pagerChat);
		pager.setAdapter(new ChatPagerAdapter(getActivity().getSupportFragmentManager()));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		receiveTabUnreadCountBroadCast = new ReceiveTabUnreadCountBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(personalChatFlag);
		getActivity().registerReceiver(receiveTabUnreadCountBroadCast, filter);
		refreshPersonalChatUnreadMsgCount();
		refreshGroupChatUnreadMsgCount();
		refreshStrangerChatUnreadMsgCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlPersonalChat:
			pager.setCurrentItem(0);
			break;
		case R.id.rlGroupChat:
			pager.setCurrentItem(1);
			break;
		case R.id.rlStrangerChat:
			pager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void lazyLoad() {
	}

	/**
	 * 适配器
	 */
	class ChatPagerAdapter extends FragmentStatePagerAdapter {
		public ChatPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				personalChat = new PersonalChat();
				fragment = personalChat;
				break;
			case 1:
				groupChat = new GroupChat();
				fragment = groupChat;
				break;
			case 2:
				strangerChat = new StrangerChat();
				fragment = strangerChat;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * viewpager的切换监听器
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int pageNum, float percent, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			int purple = getActivity().getResources().getColor(R.color.activity_purple);
			int grey = getActivity().getResources().getColor(R.color.text_text_content);
			tv1.setTextColor(position == 0 ? purple : grey);
			tv2.setTextColor(position == 1 ? purple : grey);
			tv3.setTextColor(position == 2 ? purple : grey);
		}
	}

	/** 各列表返回后通知刷新tab上的未读消息数 */
	public class ReceiveTabUnreadCountBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("data");
			if (personalChatFlag.equals(data)) {
				refreshPersonalChatUnreadMsgCount();
			} else if (groupChatFlag.equals(data)) {
				refreshGroupChatUnreadMsgCount();
			} else if (strangerChatFlag.equals(data)) {
				refreshStrangerChatUnreadMsgCount();
			}
		}
	}

	/** 私聊tab上的未读消息数 */
	public void refreshPersonalChatUnreadMsgCount() {
		if (getActivity() == null || tvPersonalChatUnread == null) {
			return;
		}
		int count = 0;
		try {
			List<ConversationList> list = getDb().selector(ConversationList.class).findAll();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					count += getUnreadMsgCount(list.get(i).getFrom());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		showUnreadMsgCount(tvPersonalChatUnread, count);
	}

	/** 群聊tab上的未读消息数 */
	public void refreshGroupChatUnreadMsgCount() {
		if (getActivity() == null || tvGroupChatUnread == null) {
			return;
		}
		int count = 0;
		try {
			List<GroupsConversationList> list = getDb().selector(GroupsConversationList.class).findAll();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					count += getUnreadMsgCount(list.get(i).getTo());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		showUnreadMsgCount(tvGroupChatUnread, count);
	}

	/** 陌生人tab上的未读消息数 */
	public void refreshStrangerChatUnreadMsgCount() {
		if (getActivity() == null || tvStrangerChatUnread == null) {
			return;
		}
		int count = 0;
		try {
			List<StrangerConversationList> list = getDb().selector(StrangerConversationList.class).findAll();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					count += getUnreadMsgCount(list.get(i).getFrom());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		showUnreadMsgCount(tvStrangerChatUnread, count);
	}

	/** 通知私聊列表刷新 */
	public void personalChatRefresh() {
		sendRefresh(personalChatFlag);
	}

	/** 通知群聊列表刷新 */
	public void groupChatRefresh() {
		sendRefresh(groupChatFlag);
	}

	/** 通知陌生人列表刷新 */
	public void strangerChatRefresh() {
		sendRefresh(strangerChatFlag);
	}

	private void sendRefresh(String flag) {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("data", flag);
		intent.setAction(flag);
		getActivity().sendBroadcast(intent);
	}

	private DbManager getDb() {
		return x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	}

	private int getUnreadMsgCount(String conversationId) {
		if (conversationId == null) {
			return 0;
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(conversationId);
		return conversation == null ? 0 : conversation.getUnreadMsgCount();
	}

	private void showUnreadMsgCount(TextView tv, int count) {
		if (count > 0) {
			tv.setText(count >= 100 ? "..." : String.valueOf(count));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiveTabUnreadCountBroadCast != null) {
			getActivity().unregisterReceiver(receiveTabUnreadCountBroadCast);
		}
	}
}
