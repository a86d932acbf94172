package com.cydanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.chat.ChatActivity;
import com.cydanex.group.AddGroupActivity;
import com.cydanex.group.EnterGroupApplyActivity;
import com.cydanex.group.NewGroupActivity;
import com.cydanex.group.UnfamiliarGroupDetailsActivity;
import com.cydanex.utils.FileUtil;
import com.cydanex.zxing.camera.CaptureActivity;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;

import apiserver.ApiServer;

public class GroupsTest extends AppTestCase {

	/** Logs in and opens the groups page of the Contacts tab. */
	private MainActivity groupsPage(String phone) throws Exception {
		MainActivity main = logIn(phone, "secret1");
		tap(main, R.id.llContacts);
		tap(main, R.id.rl2);
		return main;
	}

	/** From the groups page: the "+" action, then finding a group. */
	private AddGroupActivity findGroup(MainActivity main) throws Exception {
		action(main, 0);
		NewGroupActivity choice = next(main, NewGroupActivity.class);
		tap(choice, R.id.rlAddGroup);
		return next(choice, AddGroupActivity.class);
	}

	@Test
	public void myGroupsWithTheJoinRequestBadge() throws Exception {
		ApiServer.Member me = server.newMember("13800000021", "86", "secret1");
		ApiServer.Member asker = server.newMember("13800000022", "86", "secret1");
		ApiServer.Group g = server.createGroup(me.mid, "读书会");
		MainActivity main = logIn("13800000021", "secret1");
		// the chat server hands the owner the request to join that EnterGroupApplyActivity sends
		EMMessage request = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		request.setFrom(asker.mid);
		request.addBody(new CmdMessageBody("Group_applyGroup"));
		request.setAttribute("gid", g.gid);
		request.setAttribute("mid", asker.mid);
		EMChatManager.getInstance().deliverIncoming(request);
		waitFor(() -> FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml"));
		tap(main, R.id.llContacts);
		tap(main, R.id.rl2);
		final ListView list = (ListView) main.findViewById(R.id.myGroup);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals("读书会", ((TextView) list.getChildAt(0).findViewById(R.id.tvGroupName)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.tvNewGroupNum)).getText().toString());
	}

	@Test
	public void findAGroupAndJoinIt() throws Exception {
		ApiServer.Member owner = server.newMember("13800000022", "86", "secret1");
		ApiServer.Member me = server.newMember("13800000023", "86", "secret1");
		ApiServer.Group g = server.createGroup(owner.mid, "读书会");
		AddGroupActivity add = findGroup(groupsPage("13800000023"));
		type(add, R.id.etSearchGroup, "读书");
		tap(add, R.id.rl_search);
		final ListView list = (ListView) add.findViewById(R.id.lvGroupList);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.tvReceiveToBeFriend).performClick();
		toast("加入该群成功");
		Intent chat = shadowOf(add).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(g.easemobgid, chat.getStringExtra("groupId"));
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertTrue(g.members.containsKey(me.mid));
		waitFor(() -> list.getChildAt(0).findViewById(R.id.tvAlreadyBeFriend).isShown());
	}

	@Test
	public void scanAGroupsCodeAndAskToJoin() throws Exception {
		ApiServer.Member owner = server.newMember("13800000024", "86", "secret1");
		ApiServer.Member me = server.newMember("13800000025", "86", "secret1");
		ApiServer.Group g = server.createGroup(owner.mid, "摄影群");
		g.verify = "1";
		AddGroupActivity add = findGroup(groupsPage("13800000025"));
		tap(add, R.id.rlErCode);
		CaptureActivity scan = next(add, CaptureActivity.class);
		type(scan, R.id.etCodeText, "{\"data\":\"" + g.gid + "\"}");
		tap(scan, R.id.btnOk);
		result(scan, add);
		UnfamiliarGroupDetailsActivity details = next(add, UnfamiliarGroupDetailsActivity.class);
		final TextView name = (TextView) details.findViewById(R.id.tvGroupName);
		final GridView members = (GridView) details.findViewById(R.id.gvGroupNumber);
		waitFor(() -> name.getText().length() > 0 && members.getAdapter() != null);
		assertEquals("摄影群", name.getText().toString());
		assertEquals("摄影群", ((TextView) ((ViewGroup) details.findViewById(R.id.titleBar)).getChildAt(1)).getText().toString());
		assertEquals("1人", ((TextView) details.findViewById(R.id.tv_number)).getText().toString());
		tap(details, R.id.btnApplyAddGroup);
		EnterGroupApplyActivity apply = next(details, EnterGroupApplyActivity.class);
		type(apply, R.id.etInputContent, "我也爱拍照");
		tap(apply, R.id.btRelease);
		toast("申请已发送,请等待群主审核");
		waitFor(() -> apply.isFinishing());
		assertEquals("我也爱拍照", g.applications.get(me.mid));
	}
}
