/*
 * Stand-in for the app's backend API server (see ApiServer): daily sign-in (签到) in a group, within the
 * window "HH:mm"-"HH:mm" the owner sets, by the server's clock.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import apiserver.ApiServer.Group;
import apiserver.ApiServer.Member;

final class GroupSignRoutes {
	private GroupSignRoutes() {
	}

	static void install(final ApiServer server) {
		// the owner sets the window
		server.routes.put("/group/setsign", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			Group g = server.groups.get(req.get("gid"));
			if (g == null || !g.owner.equals(m.mid)) {
				return ApiServer.fail("只有群主可以设置签到时间");
			}
			g.signstime = req.get("signstime");
			g.signetime = req.get("signetime");
			JsonObject o = ApiServer.ok(null);
			o.addProperty("msg", "设置成功");
			return o;
		});
		// status "1" = signed in today, "0" = may sign in now, "2" = outside the window
		server.routes.put("/group/checksign", req -> {
			Group g = server.groups.get(req.get("gid"));
			if (g == null || !g.members.containsKey(req.get("mid"))) {
				return ApiServer.fail("您不在该群中");
			}
			JsonObject data = new JsonObject();
			data.addProperty("status", day(g, now("yyyy-MM-dd")).contains(req.get("mid")) ? "1" : open(g) ? "0" : "2");
			return ApiServer.ok(data);
		});
		server.routes.put("/group/sign", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			Group g = server.groups.get(req.get("gid"));
			if (g == null || !g.members.containsKey(m.mid)) {
				return ApiServer.fail("您不在该群中");
			}
			List<String> today = day(g, now("yyyy-MM-dd"));
			if (today.contains(m.mid)) {
				return ApiServer.fail("今天已签到");
			}
			if (!open(g)) {
				return ApiServer.fail("不在签到时间内");
			}
			today.add(m.mid);
			return ApiServer.ok(null);
		});
		// who signed in on the day ("yyyy-MM-dd"), in order
		server.routes.put("/group/signlist", req -> {
			Group g = server.groups.get(req.get("gid"));
			if (g == null) {
				return ApiServer.fail("群不存在");
			}
			JsonArray items = new JsonArray();
			for (String mid : day(g, req.get("date"))) {
				Member m = server.members.get(mid);
				JsonObject o = new JsonObject();
				o.addProperty("nickname", m.nickname);
				o.addProperty("photo", m.photo);
				items.add(o);
			}
			return ApiServer.ok(ApiServer.list(items));
		});
		// the member's sign-ins of a month: the app reads only the message
		server.routes.put("/group/mysigns", req -> {
			Group g = server.groups.get(req.get("gid"));
			return g == null || !g.members.containsKey(req.get("mid")) ? ApiServer.fail("您不在该群中") : ApiServer.ok(null);
		});
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** Whether the time now lies in the group's window (none set: never). */
	static boolean open(Group g) {
		String time = now("HH:mm");
		return !g.signstime.isEmpty() && g.signstime.compareTo(time) <= 0 && time.compareTo(g.signetime) <= 0;
	}

	/** The mids that signed in on a day. */
	static List<String> day(Group g, String date) {
		if (!g.signs.containsKey(date)) {
			g.signs.put(date, new ArrayList<String>());
		}
		return g.signs.get(date);
	}
}
