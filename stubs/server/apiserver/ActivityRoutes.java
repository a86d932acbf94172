/*
 * Stand-in for the app's backend API server (see ApiServer): events (活动) of the Circle tab, their
 * sign-ups and collections, publishing and editing them with their pictures.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import apiserver.ApiServer.Event;
import apiserver.ApiServer.Member;

final class ActivityRoutes {
	private ActivityRoutes() {
	}

	static void install(final ApiServer server) {
		// the events of a city (its code), newest first
		server.routes.put("/activity/activitylist", req -> list(server, e -> e.city.equals(req.get("city"))));
		// the events of one type; the app always sends the city "1101", which no city has, so the city is not looked at
		server.routes.put("/activity/activitytypelist", req -> list(server, e -> e.type.equals(req.get("type"))));
		server.routes.put("/activity/activitysearch", req -> list(server, e -> e.title.contains(req.get("keyword"))));
		// the member's signed-up, collected and published events, a page at a time, those whose title has the keyword
		server.routes.put("/activity/signactivitylist", req -> page(server, req, e -> e.signs.containsKey(req.get("mid"))));
		server.routes.put("/activity/collectionactivitylist",
				req -> page(server, req, e -> e.collectors.contains(req.get("mid"))));
		server.routes.put("/activity/createactivitylist", req -> page(server, req, e -> e.owner.equals(req.get("mid"))));
		server.routes.put("/activity/activityinfo", req -> {
			Event e = server.events.get(req.get("aid"));
			if (e == null) {
				return ApiServer.fail("活动不存在");
			}
			Member owner = server.members.get(e.owner);
			JsonObject o = item(e);
			o.addProperty("isRegEnd", regEnded(e) ? "1" : "0");
			o.addProperty("role", String.valueOf(signed(e, "")));
			o.addProperty("num", e.num);
			o.addProperty("isSign", e.signs.containsKey(req.get("mid")) ? "1" : "0");
			o.addProperty("isCollection", e.collectors.contains(req.get("mid")) ? "1" : "0");
			o.addProperty("nickname", owner.nickname);
			o.addProperty("photo", owner.photo);
			o.addProperty("remark", e.remark);
			JsonArray infos = new JsonArray();
			for (String[] info : e.infos) {
				JsonObject i = new JsonObject();
				i.addProperty("img", info[0]);
				i.addProperty("info", info[1]);
				infos.add(i);
			}
			o.add("infos", infos);
			return ApiServer.ok(o);
		});
		// a picture of an event (its cover or a description picture), served at the relative path the reply gives
		server.routes.put("/activity/upLoadImg", req -> {
			byte[] img = req.files.get("filedata");
			if (img == null) {
				return ApiServer.fail("图片上传失败");
			}
			JsonObject o = new JsonObject();
			o.addProperty("img", server.keepUpload(img));
			return ApiServer.ok(o);
		});
		server.routes.put("/activity/createactivity", req -> {
			if (!server.members.containsKey(req.get("mid"))) {
				return ApiServer.fail("用户不存在");
			}
			fill(server.createEvent(req.get("mid"), req.get("title"), req.get("type")), req);
			return ApiServer.ok(null);
		});
		// the member's own event as it was published, for editing it
		server.routes.put("/activity/ckactivityinfo", req -> {
			Event e = own(server, req);
			if (e == null) {
				return ApiServer.fail("活动不存在");
			}
			JsonObject o = new JsonObject();
			String[][] fields = { { "title", e.title }, { "img", e.img }, { "start_time", e.start_time },
					{ "regEnd", e.regEnd }, { "province", e.province }, { "city", e.city }, { "county", e.county },
					{ "address", e.address }, { "isMoney", e.isMoney }, { "type", e.type }, { "num", e.num },
					{ "remark", e.remark } };
			for (String[] f : fields) {
				o.addProperty(f[0], f[1]);
			}
			JsonArray descs = new JsonArray();
			for (String[] info : e.infos) {
				JsonObject d = new JsonObject();
				d.addProperty("img", info[0]);
				d.addProperty("info", info[1]);
				descs.add(d);
			}
			o.add("descs", descs);
			return ApiServer.ok(o);
		});
		// the edit of one's own event: the path LastExplainActivity posts to (AppConfig.SETTING_ACTIVITY_INFO)
		server.routes.put("/activitytactivityinfo", req -> {
			Event e = own(server, req);
			if (e == null) {
				return ApiServer.fail("活动不存在");
			}
			fill(e, req);
			return ApiServer.ok(null);
		});
		server.routes.put("/activity/addcollectionactivity", req -> {
			Event e = server.events.get(req.get("aid"));
			if (e == null) {
				return ApiServer.fail("活动不存在");
			}
			e.collectors.add(req.get("mid"));
			return ApiServer.ok(null);
		});
		server.routes.put("/activity/delcollectionactivity", req -> {
			Event e = server.events.get(req.get("aid"));
			return e == null || !e.collectors.remove(req.get("mid")) ? ApiServer.fail("您还没有收藏该活动") : ApiServer.ok(null);
		});
		// one sign-up per member, not for one's own event (code 40032), not past the end of sign-up nor the limit
		server.routes.put("/activity/addsignactivity", req -> {
			Event e = server.events.get(req.get("aid"));
			if (e == null) {
				return ApiServer.fail("活动不存在");
			}
			if (e.owner.equals(req.get("mid"))) {
				JsonObject o = ApiServer.fail("自己发布的活动不能报名");
				o.addProperty("result", 40032);
				return o;
			}
			if (e.signs.containsKey(req.get("mid"))) {
				return ApiServer.fail("您已报名该活动");
			}
			return sign(e, req);
		});
		server.routes.put("/activity/editsignactivity", req -> {
			Event e = server.events.get(req.get("aid"));
			return e == null || !e.signs.containsKey(req.get("mid")) ? ApiServer.fail("您还没有报名该活动") : sign(e, req);
		});
		server.routes.put("/activity/delsignactivity", req -> {
			Event e = server.events.get(req.get("aid"));
			return e == null || e.signs.remove(req.get("mid")) == null ? ApiServer.fail("您还没有报名该活动") : ApiServer.ok(null);
		});
	}

	/** The event of the request's aid when the member of its mid published it, else null. */
	private static Event own(ApiServer server, ApiServer.Request req) {
		Event e = server.events.get(req.get("aid"));
		return e != null && e.owner.equals(req.get("mid")) ? e : null;
	}

	/** Sets an event from the form the app publishes or edits, its pictures from `descs`. */
	private static void fill(Event e, ApiServer.Request req) {
		e.title = req.get("title");
		e.img = req.get("img");
		e.start_time = req.get("start_time");
		e.regEnd = req.get("regEnd");
		e.province = req.get("province");
		e.city = req.get("city");
		e.county = req.get("county");
		e.address = req.get("address");
		e.isMoney = req.get("isMoney");
		e.type = req.get("type");
		e.num = req.get("num");
		e.remark = req.get("remark");
		e.infos.clear();
		for (com.google.gson.JsonElement d : req.p.getAsJsonArray("descs")) {
			e.infos.add(new String[] { d.getAsJsonObject().get("img").getAsString(),
					d.getAsJsonObject().get("info").getAsString() });
		}
	}

	private static JsonObject sign(Event e, ApiServer.Request req) {
		if (regEnded(e)) {
			return ApiServer.fail("报名已截止");
		}
		int num = Integer.parseInt(req.get("num"));
		if (!e.num.isEmpty() && signed(e, req.get("mid")) + num > Integer.parseInt(e.num)) {
			return ApiServer.fail("报名人数已满");
		}
		e.signs.put(req.get("mid"), new String[] { req.get("name"), req.get("phone"), req.get("num") });
		return ApiServer.ok(null);
	}

	/** How many people have signed up, leaving out the sign-up of one member. */
	private static int signed(Event e, String exceptMid) {
		int n = 0;
		for (java.util.Map.Entry<String, String[]> s : e.signs.entrySet()) {
			n += s.getKey().equals(exceptMid) ? 0 : Integer.parseInt(s.getValue()[2]);
		}
		return n;
	}

	private static boolean regEnded(Event e) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
		return !e.regEnd.isEmpty() && e.regEnd.compareTo(now) < 0;
	}

	private static List<Event> newestFirst(ApiServer server, Predicate<Event> which) {
		List<Event> found = new ArrayList<Event>();
		for (Event e : server.events.values()) {
			if (which.test(e)) {
				found.add(e);
			}
		}
		Collections.reverse(found);
		return found;
	}

	private static JsonObject list(ApiServer server, Predicate<Event> which) {
		JsonArray items = new JsonArray();
		for (Event e : newestFirst(server, which)) {
			items.add(item(e));
		}
		return ApiServer.ok(ApiServer.list(items));
	}

	private static JsonObject page(ApiServer server, ApiServer.Request req, Predicate<Event> which) {
		int limit = Integer.parseInt(req.get("limit"));
		List<Event> found = newestFirst(server, e -> which.test(e) && e.title.contains(req.get("keyword")));
		JsonArray items = new JsonArray();
		for (int i = (Integer.parseInt(req.get("page")) - 1) * limit; i < found.size() && items.size() < limit; i++) {
			items.add(item(found.get(i)));
		}
		return ApiServer.ok(ApiServer.list(items));
	}

	/** An event as the lists give it. */
	private static JsonObject item(Event e) {
		JsonObject o = new JsonObject();
		o.addProperty("aid", e.aid);
		o.addProperty("title", e.title);
		o.addProperty("img", e.img);
		o.addProperty("type", e.type);
		o.addProperty("isMoney", e.isMoney);
		o.addProperty("address", e.address);
		o.addProperty("activityTime", e.start_time);
		o.addProperty("status", e.status);
		return o;
	}
}
