/*
 * Specializes the shared chat screen for chats with strangers. The title comes from locally cached
 * stranger profiles; when none is cached, the raw id is shown while the profile is fetched, saved
 * and then set as the title. Conversation rows go to the stranger conversation table instead of
 * the regular one. The parent supplies db, toChatUsername, titleBar and saveOrUpdate and decides
 * when the three overrides run.
 */
package com.cydanex.chat;

import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.StrangerContacts;
import com.cydanex.entity.StrangerConversationList;
import com.cydanex.utils.HttpParamsUtil;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 和陌生人聊天(extras userId、chatType=3)。会话记在StrangerConversationList，
 * 陌生人资料记在StrangerContacts(陌生人列表按fmid从中取昵称和头像)。
 */
public class StrangerChatActivity extends ChatActivity {

	/**
	 * 标题为陌生人的昵称；本地还没有他的资料时先显示id，并从服务器取资料存到StrangerContacts
	 */
	@Override
	protected String getChatTitle() {
		try {
			// If several rows match, the nickname of the last row returned is used.
			List<StrangerContacts> list = db.selector(StrangerContacts.class)
					.where("fmid", "=", toChatUsername).findAll();
			if (list != null && list.size() > 0) {
				return list.get(list.size() - 1).getNickname();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Reached when no row matches or the query throws. The request runs asynchronously, so the
		// id stays as the title until onSuccess replaces it.
		loadStrangerInfo();
		return toChatUsername;
	}

	private void loadStrangerInfo() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// p carries a JSON string of the own mid and the stranger's fmid; s carries the session
		// id.
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("fmid", toChatUsername);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://interface.app.example/account/Friends/getFriendInfo", params,
				new AjaxCallBack<String>(getApplicationContext()) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							// Only result 1 is handled. Any other result, and any network failure,
							// stores nothing and leaves the id as the title.
							if (1 == jsonObject.getInt("result")) {
								JSONObject dataJO = jsonObject.getJSONObject("data");
								StrangerContacts strangerContacts = new StrangerContacts();
								strangerContacts.setFmid(toChatUsername);
								// The profile is stored as not blacklisted. optString and optInt
								// turn missing fields into empty strings and 0 instead of
								// throwing.
								strangerContacts.setBlackList("0");
								strangerContacts.setCity(dataJO.optString("city"));
								strangerContacts.setCounty(dataJO.optString("county"));
								strangerContacts.setNodisturb(dataJO.optInt("disturb"));
								strangerContacts.setGrade(dataJO.optString("grade"));
								strangerContacts.setNickname(dataJO.optString("nickname"));
								strangerContacts.setPhoto(dataJO.optString("photo"));
								strangerContacts.setProvince(dataJO.optString("province"));
								strangerContacts.setSign(dataJO.optString("sign"));
								// The save runs before the title is set, so a DbException skips
								// the title update.
								db.save(strangerContacts);
								titleBar.setTitle(strangerContacts.getNickname());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	protected void saveConversation(EMMessage message, String lastmessage) throws DbException {
		StrangerConversationList bean = new StrangerConversationList();
		bean.setFrom(toChatUsername);
		bean.setLastmessage(lastmessage);
		bean.setMsgid(message.getMsgId());
		// msgtime is stored as a formatted timestamp string, not the raw millisecond value.
		bean.setMsgtime(DateUtils.getTimestampString(new Date(message.getMsgTime())));
		// The chat is open, so the row is written with no unread messages.
		bean.setUnreadcount("0");
		saveOrUpdate(bean, StrangerConversationList.class, "from", "isfirststrangerchat");
	}

	@Override
	protected void resetUnreadCount() throws DbException {
		// Sets unreadcount to 0 on every row from this stranger; if no row exists, nothing
		// changes.
		db.update(StrangerConversationList.class, WhereBuilder.b("from", "=", toChatUsername),
				new KeyValue("unreadcount", "0"));
	}
}
