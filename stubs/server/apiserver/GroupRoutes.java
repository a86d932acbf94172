/*
 * Stand-in for the app's backend API server (see ApiServer): groups.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import apiserver.ApiServer.Group;
import apiserver.ApiServer.Member;

final class GroupRoutes {
	private GroupRoutes() {
	}

	static void install(final ApiServer server) {
		server.routes.put("/group/mygrouplist", req -> {
			JsonArray items = new JsonArray();
			for (Group g : server.groups.values()) {
				if (g.members.containsKey(req.get("mid"))) {
					items.add(info(g, req.get("mid")));
				}
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		server.routes.put("/group/groupinfo", req -> {
			Group g = server.groups.get(req.get("gid"));
			return g == null ? ApiServer.fail("群不存在") : ApiServer.ok(info(g, req.get("mid")));
		});
		server.routes.put("/group/memberlist", req -> {
			Group g = server.groups.get(req.get("gid"));
			if (g == null) {
				return ApiServer.fail("群不存在");
			}
			JsonArray items = new JsonArray();
			for (java.util.Map.Entry<String, String> e : g.members.entrySet()) {
				Member m = server.members.get(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("mid", m.mid);
				o.addProperty("photo", m.photo);
				o.addProperty("nickname", m.nickname);
				o.addProperty("gnickname", e.getValue());
				items.add(o);
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		// groups of the city the member gave (province, city codes) that the member is not in, a page at a time
		server.routes.put("/group/recommendgroup", req -> {
			String mid = req.get("mid");
			int limit = Integer.parseInt(req.get("limit"));
			int skip = (Integer.parseInt(req.get("page")) - 1) * limit;
			JsonArray items = new JsonArray();
			for (Group g : server.groups.values()) {
				if (g.members.containsKey(mid) || !g.province.equals(req.get("province"))
						|| !g.city.equals(req.get("city"))) {
					continue;
				}
				if (skip-- > 0) {
					continue;
				}
				if (items.size() == limit) {
					break;
				}
				JsonObject o = new JsonObject();
				o.addProperty("gid", g.gid);
				o.addProperty("easemobgid", g.easemobgid);
				o.addProperty("groupname", g.groupname);
				o.addProperty("groupphoto", g.groupphoto);
				o.addProperty("status", "0");
				o.addProperty("maxuser", String.valueOf(g.maxuser));
				o.addProperty("numuser", String.valueOf(g.members.size()));
				items.add(o);
			}
			JsonObject data = new JsonObject();
			data.add("recommendlist", items);
			return ApiServer.ok(data);
		});
		server.routes.put("/group/joingroup", req -> {
			Member m = server.sessionMember(req);
			if (m == null || !m.mid.equals(req.get("mid"))) {
				return ApiServer.notLoggedIn();
			}
			Group g = server.groups.get(req.get("gid"));
			if (g == null) {
				return ApiServer.fail("群不存在");
			}
			if (g.members.containsKey(m.mid)) {
				return ApiServer.fail("您已在该群中");
			}
			if (g.members.size() >= g.maxuser) {
				return ApiServer.fail("该群人数已满");
			}
			g.members.put(m.mid, "");
			return ApiServer.ok(null);
		});
	}

	/** A group as the app reads it, seen by the member mid (role 1 = owner). */
	static JsonObject info(Group g, String mid) {
		JsonObject o = new JsonObject();
		o.addProperty("gid", g.gid);
		o.addProperty("easemobgid", g.easemobgid);
		o.addProperty("groupname", g.groupname);
		o.addProperty("groupphoto", g.groupphoto);
		o.addProperty("grmark", g.grmark);
		o.addProperty("gtype", g.gtype);
		o.addProperty("verify", g.verify);
		o.addProperty("mid", g.owner);
		o.addProperty("intro", g.intro);
		o.addProperty("province", g.province);
		o.addProperty("city", g.city);
		o.addProperty("county", g.county);
		o.addProperty("maxuser", String.valueOf(g.maxuser));
		o.addProperty("numuser", String.valueOf(g.members.size()));
		o.addProperty("role", g.owner.equals(mid) ? 1 : 0);
		o.addProperty("gnickname", g.members.containsKey(mid) ? g.members.get(mid) : "");
		o.addProperty("nodisturb", 0);
		o.addProperty("top", 0);
		return o;
	}
}
