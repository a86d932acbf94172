/*
 * Stand-in for the app's backend API server (see ApiServer): group notices.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import apiserver.ApiServer.Group;
import apiserver.ApiServer.Member;
import apiserver.ApiServer.Notice;

final class GroupNoticeRoutes {
	private GroupNoticeRoutes() {
	}

	static void install(final ApiServer server) {
		// the owner posts a notice
		server.routes.put("/group/addnotice", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			Group g = server.groups.get(req.get("gid"));
			if (g == null) {
				return ApiServer.fail("群不存在");
			}
			if (!g.owner.equals(m.mid)) {
				return ApiServer.fail("只有群主可以发布公告");
			}
			server.notice(g, req.get("title"), req.get("content"));
			return ApiServer.ok(null);
		});
		// the group's notices, newest first
		server.routes.put("/group/noticelist", req -> {
			Group g = server.groups.get(req.get("gid"));
			if (g == null) {
				return ApiServer.fail("群不存在");
			}
			JsonArray items = new JsonArray();
			for (int i = g.notices.size() - 1; i >= 0; i--) {
				Notice n = g.notices.get(i);
				JsonObject o = new JsonObject();
				o.addProperty("id", n.nid);
				o.addProperty("title", n.title);
				o.addProperty("created", n.created);
				items.add(o);
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		server.routes.put("/group/noticeinfo", req -> {
			Group g = server.groups.get(req.get("gid"));
			for (int i = 0; g != null && i < g.notices.size(); i++) {
				Notice n = g.notices.get(i);
				if (n.nid.equals(req.get("nid"))) {
					JsonObject data = new JsonObject();
					data.addProperty("content", n.content);
					data.addProperty("created", n.created);
					return ApiServer.ok(data);
				}
			}
			return ApiServer.fail("公告不存在");
		});
	}
}
