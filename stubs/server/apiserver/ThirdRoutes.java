/*
 * Stand-in for the app's backend API server (see ApiServer): third-party sign-in and binding a phone to it.
 */
package apiserver;

import com.google.gson.JsonObject;

import apiserver.ApiServer.Member;

final class ThirdRoutes {
	private ThirdRoutes() {
	}

	static void install(final ApiServer server) {
		// an openid bound to a member logs in; one bound to nobody is refused, and the app then binds a phone
		server.routes.put("/account/login/bindlogin", req -> {
			for (Member m : server.members.values()) {
				if (!req.get("openid").isEmpty() && m.openid.equals(req.get("openid")) && m.type.equals(req.get("type"))) {
					return ApiServer.ok(server.login(m));
				}
			}
			return ApiServer.fail("该账号未绑定手机号");
		});
		server.routes.put("/account/register/getbindcode", req -> server.sendCode(req.get("phone")));
		// ispassword 1: the phone has no account (with a password) yet, so the new one needs a password
		server.routes.put("/account/register/checkbindcode", req -> {
			JsonObject reply = server.checkCode(req.get("phone"), req);
			if (reply.get("result").getAsInt() == 1) {
				Member m = server.byPhone(req.get("phone"));
				reply.getAsJsonObject("data").addProperty("ispassword", m == null || m.password.isEmpty() ? 1 : 0);
			}
			return reply;
		});
		// binds the openid to the phone's account, or to a new account made with the given password
		server.routes.put("/account/register/bindreg", req -> {
			if (!server.validMd5(req.get("phone"), req) || req.get("openid").isEmpty()) {
				return ApiServer.fail("验证码已失效");
			}
			Member m = server.byPhone(req.get("phone"));
			if (m == null && req.get("password").isEmpty()) {
				return ApiServer.fail("密码不能为空");
			}
			if (m == null) {
				m = server.newMember(req.get("phone"), req.get("country"), req.get("password"));
				m.nickname = req.get("nickname");
			} else if (!req.get("password").isEmpty()) {
				m.password = req.get("password");
			}
			m.openid = req.get("openid");
			m.type = req.get("type");
			return ApiServer.ok(server.login(m));
		});
	}
}
