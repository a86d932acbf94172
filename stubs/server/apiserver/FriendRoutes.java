/*
 * Stand-in for the app's backend API server (see ApiServer): friends.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import apiserver.ApiServer.Group;
import apiserver.ApiServer.Member;

final class FriendRoutes {
	private FriendRoutes() {
	}

	static void install(final ApiServer server) {
		server.routes.put("/account/Friends/friendList", req -> {
			JsonArray items = new JsonArray();
			for (java.util.Map.Entry<String, String> f : server.friendsOf(req.get("mid")).entrySet()) {
				Member m = server.members.get(f.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("mid", m.mid);
				o.addProperty("nickname", m.nickname);
				o.addProperty("photo", m.photo);
				o.addProperty("rmark", f.getValue());
				o.addProperty("nodisturb", 0);
				o.addProperty("star", 0);
				o.addProperty("top", 0);
				items.add(o);
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		// a member's profile as the member mid sees it: type "1" a friend, "2" not; the id under both names
		server.routes.put("/account/Friends/getFriendInfo", req -> {
			Member f = server.members.get(req.get("fmid"));
			if (f == null) {
				return ApiServer.fail("用户不存在");
			}
			Map<String, String> mine = server.friendsOf(req.get("mid"));
			JsonObject o = server.profile(f);
			o.addProperty("fmid", f.mid);
			o.addProperty("type", mine.containsKey(f.mid) ? "1" : "2");
			o.addProperty("rmark", mine.containsKey(f.mid) ? mine.get(f.mid) : "");
			o.addProperty("source", "");
			o.addProperty("disturb", 0);
			o.addProperty("star", 0);
			o.addProperty("top", 0);
			return ApiServer.ok(o);
		});
	}
}
