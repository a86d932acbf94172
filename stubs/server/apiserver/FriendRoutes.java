/*
 * Stand-in for the app's backend API server (see ApiServer): friends and applications to become friends.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import apiserver.ApiServer.Apply;
import apiserver.ApiServer.Friends;
import apiserver.ApiServer.Friendship;
import apiserver.ApiServer.Member;

final class FriendRoutes {
	private FriendRoutes() {
	}

	static void install(final ApiServer server) {
		server.routes.put("/account/Friends/friendList", req -> friendList(server, req.get("mid"), false));
		server.routes.put("/account/Friends/starFriendList", req -> friendList(server, req.get("mid"), true));
		// a member's profile as the member mid sees it: type "1" a friend, "2" not; the id under both names
		server.routes.put("/account/Friends/getFriendInfo", req -> {
			Member f = server.members.get(req.get("fmid"));
			if (f == null) {
				return ApiServer.fail("用户不存在");
			}
			Friendship mine = server.friendsOf(req.get("mid")).get(f.mid);
			JsonObject o = server.profile(f);
			o.addProperty("fmid", f.mid);
			o.addProperty("type", mine != null ? "1" : "2");
			if (mine == null) {
				mine = new Friendship();
			}
			o.addProperty("rmark", mine.rmark);
			o.addProperty("source", mine.source);
			o.addProperty("disturb", mine.disturb);
			o.addProperty("star", mine.star);
			o.addProperty("top", mine.top);
			return ApiServer.ok(o);
		});
		// by mid or by phone number
		server.routes.put("/account/Friends/searchFriend", req -> {
			JsonArray items = new JsonArray();
			for (Member m : server.members.values()) {
				if (m.mid.equals(req.get("searchid")) || m.phone.equals(req.get("searchid"))) {
					items.add(brief(m));
				}
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		// the registered members among the phone numbers "86,<number>|86,<number>"
		server.routes.put("/account/Friends/findFromAddress", req -> {
			JsonArray items = new JsonArray();
			for (String entry : req.get("phonelist").split("\\|")) {
				String[] phone = entry.split(",", 2);
				for (Member m : server.members.values()) {
					if (phone.length == 2 && m.country.equals(phone[0]) && m.phone.equals(phone[1])
							&& !m.mid.equals(req.get("mid"))) {
						items.add(brief(m));
					}
				}
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		// without an application: only to a member who asks for none (verify "0")
		server.routes.put("/account/Friends/addFriend", req -> {
			Member f = server.members.get(req.get("fmid"));
			if (f == null) {
				return ApiServer.fail("用户不存在");
			}
			if ("1".equals(f.verify)) {
				return ApiServer.fail("对方需要验证，请发送好友申请");
			}
			befriend(server, req.get("mid"), f.mid, req.get("source"));
			return ApiServer.ok(null);
		});
		server.routes.put("/account/Friends/applyFriend", req -> {
			if (!server.members.containsKey(req.get("fmid"))) {
				return ApiServer.fail("用户不存在");
			}
			apply(server, req.get("mid"), req.get("fmid"), req);
			return ApiServer.ok(null);
		});
		// one application to each of mids "a,b"
		server.routes.put("/account/Friends/addfriends", req -> {
			for (String fmid : req.get("mids").split(",")) {
				if (server.members.containsKey(fmid)) {
					apply(server, req.get("mid"), fmid, req);
				}
			}
			return ApiServer.ok(null);
		});
		server.routes.put("/account/Friends/applyList", req -> {
			JsonArray items = new JsonArray();
			for (Map.Entry<String, Apply> a : server.appliesTo(req.get("mid")).entrySet()) {
				JsonObject o = brief(server.members.get(a.getKey()));
				o.addProperty("status", a.getValue().status);
				items.add(o);
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		server.routes.put("/account/Friends/applyDetail", req -> {
			Apply a = server.appliesTo(req.get("mid")).get(req.get("fmid"));
			if (a == null) {
				return ApiServer.fail("没有这条好友申请");
			}
			JsonObject o = server.profile(server.members.get(req.get("fmid")));
			o.addProperty("intro", a.intro);
			// this screen shows the area by its names
			o.addProperty("city", ApiServer.areaName("city", o.get("city").getAsString()));
			o.addProperty("province", ApiServer.areaName("province", o.get("province").getAsString()));
			return ApiServer.ok(o);
		});
		// rst "1" agrees, "2" refuses
		server.routes.put("/account/Friends/agreeFriend", req -> {
			Apply a = server.appliesTo(req.get("mid")).get(req.get("fmid"));
			if (a == null) {
				return ApiServer.fail("没有这条好友申请");
			}
			a.status = req.get("rst");
			if ("1".equals(a.status)) {
				befriend(server, req.get("mid"), req.get("fmid"), a.source);
			}
			return ApiServer.ok(null);
		});
		server.routes.put("/account/Friends/emptyApplyList", req -> {
			server.appliesTo(req.get("mid")).clear();
			return ApiServer.ok(null);
		});
		server.routes.put("/account/Friends/deleteFriend", req -> {
			if (server.friendsOf(req.get("mid")).remove(req.get("fmid")) == null) {
				return ApiServer.fail("不是好友");
			}
			server.friendsOf(req.get("fmid")).remove(req.get("mid"));
			return ApiServer.ok(null);
		});
		// type "1" star, "2" top, "3" no-disturb; value "1" on, "0" off
		server.routes.put("/account/friends/setFriend", req -> {
			Friendship f = server.friendsOf(req.get("mid")).get(req.get("fmid"));
			if (f == null) {
				return ApiServer.fail("不是好友");
			}
			int value = "1".equals(req.get("value")) ? 1 : 0;
			if ("1".equals(req.get("type"))) {
				f.star = value;
			} else if ("2".equals(req.get("type"))) {
				f.top = value;
			} else {
				f.disturb = value;
			}
			return ApiServer.ok(null);
		});
		server.routes.put("/account/Friends/updateRmark", req -> {
			Friendship f = server.friendsOf(req.get("mid")).get(req.get("fmid"));
			if (f == null) {
				return ApiServer.fail("不是好友");
			}
			f.rmark = req.get("rmark");
			return ApiServer.ok(null);
		});
	}

	private static JsonObject friendList(ApiServer server, String mid, boolean starOnly) {
		JsonArray items = new JsonArray();
		for (Map.Entry<String, Friendship> f : server.friendsOf(mid).entrySet()) {
			if (starOnly && f.getValue().star != 1) {
				continue;
			}
			JsonObject o = brief(server.members.get(f.getKey()));
			o.addProperty("rmark", f.getValue().rmark);
			o.addProperty("nodisturb", f.getValue().disturb);
			o.addProperty("star", f.getValue().star);
			o.addProperty("top", f.getValue().top);
			items.add(o);
		}
		return ApiServer.ok(ApiServer.list(items));
	}

	private static JsonObject brief(Member m) {
		JsonObject o = new JsonObject();
		o.addProperty("mid", m.mid);
		o.addProperty("nickname", m.nickname);
		o.addProperty("photo", m.photo);
		return o;
	}

	private static void apply(ApiServer server, String mid, String fmid, ApiServer.Request req) {
		Apply a = new Apply();
		a.intro = req.get("intro");
		a.source = req.get("source");
		Map<String, Apply> to = server.appliesTo(fmid);
		to.remove(mid);
		to.put(mid, a);
	}

	/** Both become friends of each other (a friendship that stands keeps its settings). */
	private static void befriend(ApiServer server, String mid, String fmid, String source) {
		for (String[] pair : new String[][] { { mid, fmid }, { fmid, mid } }) {
			Friends friends = server.friendsOf(pair[0]);
			if (!friends.containsKey(pair[1])) {
				friends.put(pair[1], "").source = source;
			}
		}
	}
}
