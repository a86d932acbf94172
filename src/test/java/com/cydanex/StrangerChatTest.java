package com.cydanex;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.StrangerChatActivity;
import com.cydanex.entity.StrangerConversationList;

import org.junit.Test;
import org.xutils.x;

import apiserver.ApiServer;

public class StrangerChatTest extends AppTestCase {

	@Test
	public void strangersMessageOpensFromListAndReplySent() throws Exception {
		ApiServer.Member me = server.newMember("13800000021", "86", "secret1");
		ApiServer.Member stranger = server.newMember("13800000022", "86", "secret1");
		stranger.nickname = "路人";
		me.voice = "0"; // sound off: Robolectric plays no ringtone
		// no friend yet: the chat's avatar look-up finds no friend table
		MainActivity main = logIn("13800000021", "secret1");
		deliverText(stranger.mid, "你好");
		tap(main, R.id.rlStrangerChat);
		ListView strangers = (ListView) main.findViewById(R.id.listStrangerChat);
		waitFor(() -> strangers.getAdapter() != null && strangers.getCount() == 1);
		strangers.performItemClick(null, 0, 0);
		StrangerChatActivity chat = next(main, StrangerChatActivity.class);
		ListView messages = (ListView) chat.findViewById(R.id.lvMessage);
		assertEquals("你好", ChatHistoryTest.text(ChatHistoryTest.row(messages, 0), R.id.tvRemberName));
		type(chat, R.id.etSendMessage, "回复");
		tap(chat, R.id.btnSend);
		assertEquals("回复", ChatHistoryTest.text(ChatHistoryTest.row(messages, 1), R.id.tvRemberName));
		StrangerConversationList stored = x.getDb(CydaNexApplication.daoConfig).selector(StrangerConversationList.class).findFirst();
		assertEquals("回复", stored.getLastmessage());
		assertEquals("0", stored.getUnreadcount());
	}
}
