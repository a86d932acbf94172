/*
 * Stand-in for the app's backend API server (see ApiServer): comments on events, praise (赞) and trample (踩).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import apiserver.ApiServer.Comment;
import apiserver.ApiServer.Event;
import apiserver.ApiServer.Member;

final class CommentRoutes {
	private CommentRoutes() {
	}

	static void install(final ApiServer server) {
		// an event's comments oldest first, 10 after the comment maxCid ("0": from the first)
		server.routes.put("/comment/commentlist", req -> {
			Event e = server.events.get(req.get("aid"));
			if (e == null) {
				return ApiServer.fail("活动不存在");
			}
			String mid = req.get("mid");
			int after = req.get("maxCid").isEmpty() ? 0 : Integer.parseInt(req.get("maxCid"));
			JsonArray items = new JsonArray();
			for (Comment c : e.comments) {
				if (Integer.parseInt(c.cid) <= after || items.size() == 10) {
					continue;
				}
				Member m = server.members.get(c.mid);
				JsonObject o = new JsonObject();
				o.addProperty("cid", c.cid);
				o.addProperty("photo", m.photo);
				o.addProperty("nickname", m.nickname);
				o.addProperty("data", c.data);
				o.addProperty("ctime", c.ctime);
				o.addProperty("z_num", String.valueOf(c.praise.size()));
				o.addProperty("c_num", String.valueOf(c.trample.size()));
				o.addProperty("isZStatus", c.praise.contains(mid) ? "1" : "0");
				o.addProperty("isCStatus", c.trample.contains(mid) ? "1" : "0");
				// the app sends no pictures with a comment
				o.add("infos", new JsonArray());
				items.add(o);
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		server.routes.put("/comment/addcomment", req -> {
			Event e = server.events.get(req.get("aid"));
			if (e == null) {
				return ApiServer.fail("活动不存在");
			}
			server.comment(e, req.get("mid"), req.get("data"));
			return ApiServer.ok(null);
		});
		// type "2" praise, "1" trample
		server.routes.put("/comment/addcommentstatus", req -> {
			Comment c = find(server, req);
			return c == null || !(req.get("type").equals("2") ? c.praise : c.trample).add(req.get("mid"))
					? ApiServer.fail("您已经评价过了") : ApiServer.ok(null);
		});
		server.routes.put("/comment/delcommentstatus", req -> {
			Comment c = find(server, req);
			return c == null || !(req.get("type").equals("2") ? c.praise : c.trample).remove(req.get("mid"))
					? ApiServer.fail("您还没有评价过") : ApiServer.ok(null);
		});
	}

	private static Comment find(ApiServer server, ApiServer.Request req) {
		Event e = server.events.get(req.get("aid"));
		for (Comment c : e == null ? new java.util.ArrayList<Comment>() : e.comments) {
			if (c.cid.equals(req.get("cid"))) {
				return c;
			}
		}
		return null;
	}
}
