/*
 * Stand-in for the app's backend API server (see ApiServer): groups.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.easemob.chat.EMGroupManager;

import apiserver.ApiServer.Apply;
import apiserver.ApiServer.Group;
import apiserver.ApiServer.Member;

final class GroupRoutes {
	private GroupRoutes() {
	}

	static void install(final ApiServer server) {
		installAdmin(server);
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
		// a group by its chat-server id (the id a group event names)
		server.routes.put("/group/groupinfobyhx", req -> {
			for (Group g : server.groups.values()) {
				if (g.easemobgid.equals(req.get("easemobgid"))) {
					return ApiServer.ok(info(g, req.get("mid")));
				}
			}
			return ApiServer.fail("群不存在");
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
			Member m = server.caller(req);
			if (m == null) {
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
		// the group with this number, else the groups whose name holds the text, a page at a time
		server.routes.put("/group/searchgroup", req -> {
			String text = req.get("searchid");
			int limit = Integer.parseInt(req.get("limit"));
			int skip = (Integer.parseInt(req.get("page")) - 1) * limit;
			boolean byNumber = server.groups.containsKey(text);
			JsonArray items = new JsonArray();
			for (Group g : server.groups.values()) {
				if (text.isEmpty() || (byNumber ? !g.gid.equals(text) : !g.groupname.contains(text)) || skip-- > 0) {
					continue;
				}
				if (items.size() == limit) {
					break;
				}
				JsonObject o = row(g, req.get("mid"));
				o.addProperty("nickname", server.members.get(g.owner).nickname);
				items.add(o);
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		server.routes.put("/group/applygroup", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			Group g = server.groups.get(req.get("gid"));
			if (g == null) {
				return ApiServer.fail("群不存在");
			}
			if (g.members.containsKey(m.mid)) {
				return ApiServer.fail("您已在该群中");
			}
			Apply a = new Apply();
			a.intro = req.get("intro");
			g.applications.put(m.mid, a);
			JsonObject o = ApiServer.ok(null);
			o.addProperty("msg", "申请已发送,请等待群主审核");
			return o;
		});
		// the areas that have official groups
		server.routes.put("/group/getgrouparea", req -> {
			JsonArray items = new JsonArray();
			for (java.util.Map.Entry<String, String> a : server.areas.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("areaid", a.getKey());
				o.addProperty("areaname", a.getValue());
				o.addProperty("photo", "");
				items.add(o);
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		// the official groups of an area, a page at a time
		server.routes.put("/group/areagroup", req -> {
			int limit = Integer.parseInt(req.get("limit"));
			int skip = (Integer.parseInt(req.get("page")) - 1) * limit;
			JsonArray items = new JsonArray();
			for (Group g : server.groups.values()) {
				if (!g.areaid.equals(req.get("areaid")) || skip-- > 0) {
					continue;
				}
				if (items.size() == limit) {
					break;
				}
				JsonObject o = row(g, req.get("mid"));
				o.addProperty("maxuser", String.valueOf(g.maxuser));
				o.addProperty("numuser", String.valueOf(g.members.size()));
				items.add(o);
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		// multipart: the group's photo in the file field filedata; the members are mids, comma-separated.
		// The chat server makes the group's chat, with the creator in it.
		server.routes.put("/group/creategroup", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			Group g = server.createGroup(m.mid, req.get("groupname"));
			for (String mid : req.get("mids").split(",")) {
				if (server.members.containsKey(mid)) {
					g.members.put(mid, "");
				}
			}
			if (req.files.get("filedata") != null) {
				g.groupphoto = server.keepUpload(req.files.get("filedata"));
			}
			g.signstime = req.get("signstime");
			g.signetime = req.get("signetime");
			g.allowman = req.get("allowman");
			EMGroupManager.getInstance().groupCreated(g.easemobgid, g.groupname);
			JsonObject data = new JsonObject();
			data.addProperty("easemobgid", g.easemobgid);
			data.addProperty("groupname", g.groupname);
			JsonObject o = ApiServer.ok(data);
			o.addProperty("msg", "");
			return o;
		});
		// a member leaves the group; the owner leaving dissolves it
		server.routes.put("/group/outgroup", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			Group g = server.groups.get(req.get("gid"));
			if (g == null || !g.members.containsKey(m.mid)) {
				return ApiServer.fail("您不在该群中");
			}
			if (g.owner.equals(m.mid)) {
				server.groups.remove(g.gid);
			} else {
				g.members.remove(m.mid);
			}
			return ApiServer.ok(null);
		});

		// ---- requests to join a group, answered by its owner; gid "0" = all the owner's groups
		server.routes.put("/group/applylist", req -> {
			boolean all = "0".equals(req.get("gid"));
			JsonArray items = new JsonArray();
			for (Group g : ownedGroups(server, req)) {
				for (java.util.Map.Entry<String, Apply> a : g.applications.entrySet()) {
					Member m = server.members.get(a.getKey());
					JsonObject o = new JsonObject();
					o.addProperty("mid", m.mid);
					o.addProperty("nickname", m.nickname);
					o.addProperty("photo", m.photo);
					o.addProperty("status", a.getValue().status);
					if (all) {// one group's list names no group (本群)
						o.addProperty("gid", g.gid);
						o.addProperty("groupname", g.groupname);
					}
					items.add(o);
				}
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		server.routes.put("/group/applyinfo", req -> {
			Group g = server.groups.get(req.get("gid"));
			Apply a = g == null ? null : g.applications.get(req.get("gmid"));
			if (a == null) {
				return ApiServer.fail("没有这条加群申请");
			}
			Member m = server.members.get(req.get("gmid"));
			JsonObject o = new JsonObject();
			o.addProperty("type", server.friendsOf(req.get("mid")).containsKey(m.mid) ? "1" : "2");
			o.addProperty("mid", m.mid);
			o.addProperty("nickname", m.nickname);
			o.addProperty("photo", m.photo);
			o.addProperty("city", m.city);
			o.addProperty("grade", m.grade);
			o.addProperty("sign", m.sign);
			o.addProperty("intro", a.intro);
			return ApiServer.ok(o);
		});
		// rst "1" agrees (the applicant joins the group), "2" refuses
		server.routes.put("/group/agreeapply", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			Group g = server.groups.get(req.get("gid"));
			Apply a = g == null || !g.owner.equals(m.mid) ? null : g.applications.get(req.get("gmid"));
			if (a == null) {
				return ApiServer.fail("没有这条加群申请");
			}
			a.status = req.get("rst");
			if ("1".equals(a.status)) {
				g.members.put(req.get("gmid"), "");
			}
			JsonObject o = ApiServer.ok(null);
			o.addProperty("msg", "1".equals(a.status) ? "已同意入群申请" : "已拒绝入群申请");
			return o;
		});
		server.routes.put("/group/deleteapplylist", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			for (Group g : ownedGroups(server, req)) {
				g.applications.clear();
			}
			return ApiServer.ok(null);
		});
	}

	/** The groups the member mid owns: the group gid, or all of them for gid "0". */
	private static java.util.List<Group> ownedGroups(ApiServer server, ApiServer.Request req) {
		java.util.List<Group> groups = new java.util.ArrayList<Group>();
		for (Group g : server.groups.values()) {
			if (g.owner.equals(req.get("mid")) && ("0".equals(req.get("gid")) || g.gid.equals(req.get("gid")))) {
				groups.add(g);
			}
		}
		return groups;
	}

	/** Group administration: the owner's changes to the group, each member's own settings, members. */
	static void installAdmin(final ApiServer server) {
		// multipart: the new photo in the file field filedata
		server.routes.put("/group/photo", req -> {
			Group g = owned(server, req);
			if (g == null || req.files.get("filedata") == null) {
				return ApiServer.fail(g == null ? "只有群主可以修改" : "没有图片");
			}
			g.groupphoto = server.keepUpload(req.files.get("filedata"));
			return ApiServer.ok(null);
		});
		server.routes.put("/group/setgroupname", req -> {
			Group g = owned(server, req);
			if (g == null) {
				return ApiServer.fail("只有群主可以修改");
			}
			g.groupname = req.get("groupname");
			JsonObject o = ApiServer.ok(null);
			o.addProperty("msg", "修改成功");
			return o;
		});
		server.routes.put("/group/setallowman", req -> {
			Group g = owned(server, req);
			if (g == null) {
				return ApiServer.fail("只有群主可以修改");
			}
			g.allowman = req.get("allowman");
			return ApiServer.ok(null);
		});
		// type "1" top, "2" no-disturb; value "1" on, "0" off
		server.routes.put("/group/setting", req -> {
			Group g = joined(server, req);
			if (g == null) {
				return ApiServer.fail("您不在该群中");
			}
			int value = "1".equals(req.get("value")) ? 1 : 0;
			if ("1".equals(req.get("type"))) {
				g.settingOf(req.get("mid")).top = value;
			} else {
				g.settingOf(req.get("mid")).nodisturb = value;
			}
			return ApiServer.ok(null);
		});
		server.routes.put("/group/grmark", req -> {
			Group g = joined(server, req);
			if (g == null) {
				return ApiServer.fail("您不在该群中");
			}
			g.settingOf(req.get("mid")).grmark = req.get("rmark");
			return ApiServer.ok(null);
		});
		server.routes.put("/group/gnickname", req -> {
			Group g = joined(server, req);
			if (g == null) {
				return ApiServer.fail("您不在该群中");
			}
			g.members.put(req.get("mid"), req.get("gnickname"));
			JsonObject o = ApiServer.ok(null);
			o.addProperty("msg", "修改成功");
			return o;
		});
		// a member brings in mids "a,b" (those in the group already are skipped)
		server.routes.put("/group/invitation", req -> {
			Group g = joined(server, req);
			if (g == null) {
				return ApiServer.fail("您不在该群中");
			}
			for (String mid : req.get("mids").split(",")) {
				if (server.members.containsKey(mid) && !g.members.containsKey(mid)) {
					if (g.members.size() >= g.maxuser) {
						return ApiServer.fail("该群人数已满");
					}
					g.members.put(mid, "");
				}
			}
			return ApiServer.ok(null);
		});
		// the owner removes the member gmid
		server.routes.put("/group/kickoutgroup", req -> {
			Group g = owned(server, req);
			if (g == null) {
				return ApiServer.fail("只有群主可以踢人");
			}
			if (g.owner.equals(req.get("gmid")) || g.members.remove(req.get("gmid")) == null) {
				return ApiServer.fail("该用户不在群中");
			}
			g.settings.remove(req.get("gmid"));
			JsonObject o = ApiServer.ok(null);
			o.addProperty("msg", "踢出成功");
			return o;
		});
	}

	/** The group a request names, when the logged-in member sending it is in it; else null. */
	private static Group joined(ApiServer server, ApiServer.Request req) {
		Member m = server.caller(req);
		Group g = server.groups.get(req.get("gid"));
		return m == null || g == null || !g.members.containsKey(m.mid) ? null : g;
	}

	/** The group a request names, when the logged-in member sending it owns it; else null. */
	private static Group owned(ApiServer server, ApiServer.Request req) {
		Group g = joined(server, req);
		return g == null || !g.owner.equals(req.get("mid")) ? null : g;
	}

	/** A group in a list of groups to join, seen by the member mid. */
	static JsonObject row(Group g, String mid) {
		JsonObject o = new JsonObject();
		o.addProperty("gid", g.gid);
		o.addProperty("easemobgid", g.easemobgid);
		o.addProperty("groupname", g.groupname);
		o.addProperty("groupphoto", g.groupphoto);
		o.addProperty("status", "0");
		o.addProperty("isjoin", g.members.containsKey(mid) ? "1" : "0");
		return o;
	}

	/** A group as the app reads it, seen by the member mid (role 1 = owner). */
	static JsonObject info(Group g, String mid) {
		ApiServer.GroupSetting mine = g.settings.getOrDefault(mid, new ApiServer.GroupSetting());
		JsonObject o = new JsonObject();
		o.addProperty("gid", g.gid);
		o.addProperty("easemobgid", g.easemobgid);
		o.addProperty("groupname", g.groupname);
		o.addProperty("groupphoto", g.groupphoto);
		o.addProperty("grmark", mine.grmark);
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
		o.addProperty("ownmid", g.owner);
		o.addProperty("isjoin", g.members.containsKey(mid) ? "1" : "0");
		o.addProperty("gnickname", g.members.containsKey(mid) ? g.members.get(mid) : "");
		o.addProperty("allowman", Integer.parseInt(g.allowman));
		o.addProperty("signstime", g.signstime);
		o.addProperty("signetime", g.signetime);
		o.addProperty("nodisturb", mine.nodisturb);
		o.addProperty("top", mine.top);
		return o;
	}
}
