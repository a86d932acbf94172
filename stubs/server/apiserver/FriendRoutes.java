/*
 * Stand-in for the app's backend API server (see ApiServer): friends.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
	}
}
