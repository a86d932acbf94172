/*
 * Stand-in for the app's backend API server (see ApiServer): log in and out, the user's profile and settings.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import apiserver.ApiServer.Group;
import apiserver.ApiServer.Member;

final class AccountRoutes {
	private AccountRoutes() {
	}

	static void install(final ApiServer server) {
		server.routes.put("/account/login/index", req -> {
			Member m = server.byPhone(req.get("phone"));
			if (m == null || !m.password.equals(req.get("password"))) {
				return ApiServer.fail("手机号或密码错误");
			}
			return ApiServer.ok(server.login(m));
		});
		server.routes.put("/account/login/out", req -> {
			server.sessions.remove(req.s);
			return ApiServer.ok(null);
		});
		server.routes.put("/account/User/getUserInfo", req -> {
			Member m = server.members.get(req.get("mid"));
			return m == null ? ApiServer.fail("用户不存在") : ApiServer.ok(server.profile(m));
		});
		server.routes.put("/account/User/upLoadPhoto", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			byte[] photo = req.files.get("filedata");
			if (photo == null || photo.length == 0) {
				return ApiServer.fail("请选择头像");
			}
			m.photo = server.keepUpload(photo);
			return ApiServer.ok(null);
		});
		// the area as codes of the area tables (province.json, city.json, county.json)
		server.routes.put("/account/user/updateadd", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			m.province = req.get("province");
			m.city = req.get("city");
			m.county = req.get("county");
			return ApiServer.ok(null);
		});
		// one field by showtype: 5 sign, 6 voice, 7 vibrate (shock), 9 add-friend verification, 10 data privacy
		server.routes.put("/account/User/updateUserInfoAll", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			String value = req.get("fieldvalue");
			switch (req.get("showtype")) {
			case "5":
				m.sign = value;
				break;
			case "6":
				m.voice = value;
				break;
			case "7":
				m.shock = value;
				break;
			case "9":
				m.verify = value;
				break;
			case "10":
				m.privacy = value;
				break;
			default:
				return ApiServer.fail("修改失败");
			}
			return ApiServer.ok(null);
		});
	}
}
