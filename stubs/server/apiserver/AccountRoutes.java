/*
 * Stand-in for the app's backend API server (see ApiServer): log in and out, the user's profile.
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
	}
}
