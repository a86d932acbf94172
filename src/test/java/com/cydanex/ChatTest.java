package com.cydanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.ChatActivity;
import com.cydanex.entity.ConversationList;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.secretary.SecretaryActivity;

import com.cydanex.utils.DbUtil;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;

import java.util.Date;

import org.junit.Test;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

import apiserver.ApiServer;

public class ChatTest extends AppTestCase {
	private ApiServer.Member me, friend;

	/** A member and the friend 小美. */
	private ApiServer.Member newFriend(String phone, String nickname) {
		if (me == null) {
			me = server.newMember("13800000011", "86", "secret1");
		}
		ApiServer.Member f = server.newMember(phone, "86", "secret1");
		f.nickname = nickname;
		server.friendsOf(me.mid).put(f.mid, "");
		return f;
	}

	/** Logs in the member with the friend 小美; waits until the first sync has stored the friends. */
	private MainActivity logInWithFriend() throws Exception {
		friend = newFriend("13800000012", "小美");
		MainActivity main = logIn("13800000011", "secret1");
		waitFor(() -> db().selector(FriendsContacts.class).count() == server.friendsOf(me.mid).size());
		return main;
	}

	private static DbManager db() {
		return x.getDb(CydaNexApplication.daoConfig);
	}

	/** The row the list shows at this position. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Whether a text view under root shows exactly this text. */
	private static boolean shows(View root, String text) {
		if (root instanceof TextView) {
			return ((TextView) root).getText().toString().equals(text);
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static ChatActivity openRow(MainActivity main, ListView list, int position) throws Exception {
		list.performItemClick(row(list, position), position, position);
		return next(main, ChatActivity.class);
	}

	@Test
	public void secretaryRowStaysFirst() throws Exception {
		MainActivity main = logInWithFriend();
		deliverText(friend.mid, "你好");
		deliverText("secretary", "欢迎来到美聊");
		waitFor(() -> db().selector(ConversationList.class).where("from", "=", "secretary").findFirst() != null);
		ListView list = main.findViewById(R.id.listPersonalChat);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("小秘书", text(row(list, 0), R.id.name));
		assertEquals("欢迎来到美聊", text(row(list, 0), R.id.message));
		assertEquals("小美", text(row(list, 1), R.id.name));
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(SecretaryActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void personalChatListAndOneToOneChat() throws Exception {
		ApiServer.Member pinned = newFriend("13800000013", "阿杰");
		MainActivity main = logInWithFriend();
		// 阿杰 is pinned, as PersonSettingsActivity does it
		FriendsContacts top = new FriendsContacts();
		top.setTop(1);
		DbUtil.update(db(), top, WhereBuilder.b("fmid", "=", pinned.mid), "top");
		EMMessage hello = deliverText(friend.mid, "你好");
		deliverText(pinned.mid, "在吗");
		waitFor(() -> db().selector(ConversationList.class).where("from", "=", pinned.mid).findFirst() != null);
		ListView list = main.findViewById(R.id.listPersonalChat);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("小秘书", text(row(list, 0), R.id.name));
		assertEquals("阿杰", text(row(list, 1), R.id.name));
		View r = row(list, 2);
		assertEquals("小美", text(r, R.id.name));
		assertEquals("你好", text(r, R.id.message));
		assertEquals(DateUtils.getTimestampString(new Date(hello.getMsgTime())), text(r, R.id.time));
		assertEquals("1", text(r, R.id.unread_msg_number));
		assertEquals("2", ((TextView) main.findViewById(R.id.tvPersonalChatUnread)).getText().toString());

		ChatActivity chat = openRow(main, list, 2);
		assertTrue(shows(chat.findViewById(R.id.titleBar), "小美"));
		ListView messages = chat.findViewById(R.id.lvMessage);
		assertEquals("你好", text(row(messages, 0), R.id.tvRemberName));
		type(chat, R.id.etSendMessage, "晚上见");
		tap(chat, R.id.btnSend);
		assertEquals("晚上见", text(row(messages, 1), R.id.tvRemberName));
		deliverText(friend.mid, "好的");
		waitFor(() -> messages.getAdapter().getCount() == 3);
		assertEquals("好的", text(row(messages, 2), R.id.tvRemberName));
		ConversationList stored = db().selector(ConversationList.class).where("from", "=", friend.mid).findFirst();
		assertEquals("0", stored.getUnreadcount());
	}
}
