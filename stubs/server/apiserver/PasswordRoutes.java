/*
 * Stand-in for the app's backend API server (see ApiServer): changing the password of a logged-in member.
 */
package apiserver;

import apiserver.ApiServer.Member;

final class PasswordRoutes {
	private PasswordRoutes() {
	}

	static void install(final ApiServer server) {
		server.routes.put("/account/Password/checkOldPwd", req -> {
			Member m = server.sessionMember(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			return m.password.equals(req.get("oldpwd")) ? ApiServer.ok(null) : ApiServer.fail("原密码错误");
		});
		server.routes.put("/account/Password/updatePwd", req -> {
			Member m = server.sessionMember(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			if (!m.password.equals(req.get("oldpwd"))) {
				return ApiServer.fail("原密码错误");
			}
			m.password = req.get("newpwd");
			return ApiServer.ok(null);
		});
		// the code goes to the member's own phone, so it is kept under the member id
		server.routes.put("/account/Password/getUpdatePwdCode", req -> {
			Member m = server.sessionMember(req);
			return m == null ? ApiServer.notLoggedIn() : server.sendCode(m.mid);
		});
		server.routes.put("/account/Password/checkUpdatePwdCode", req -> {
			Member m = server.sessionMember(req);
			return m == null ? ApiServer.notLoggedIn() : server.checkCode(m.mid, req);
		});
		server.routes.put("/account/Password/updateOldPwd", req -> {
			Member m = server.sessionMember(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			if (!server.validMd5(m.mid, req)) {
				return ApiServer.fail("验证码已失效");
			}
			m.password = req.get("newpwd");
			return ApiServer.ok(null);
		});
	}
}
