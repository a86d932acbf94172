/*
 * Stand-in for the app's backend API server (see ApiServer): registration by phone, finding a lost password, the first profile and guide.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import apiserver.ApiServer.Group;
import apiserver.ApiServer.Member;

final class RegisterRoutes {
	private RegisterRoutes() {
	}

	static void install(final ApiServer server) {
		server.routes.put("/account/register/getCode", req -> {
			if (server.byPhone(req.get("phone")) != null) {
				return ApiServer.fail("该手机号已注册");
			}
			return server.sendCode(req.get("phone"));
		});
		server.routes.put("/account/register/checkCode", req -> server.checkCode(req.get("phone"), req));
		server.routes.put("/account/register/reg", req -> {
			if (!server.validMd5(req.get("phone"), req) || server.byPhone(req.get("phone")) != null) {
				return ApiServer.fail("注册失败");
			}
			Member m = server.newMember(req.get("phone"), req.get("country"), req.get("password"));
			JsonObject data = new JsonObject();
			data.addProperty("mid", m.mid);
			return ApiServer.ok(data);
		});
		server.routes.put("/account/Password/getPasswordCode", req -> {
			if (server.byPhone(req.get("phone")) == null) {
				return ApiServer.fail("该手机号未注册");
			}
			return server.sendCode(req.get("phone"));
		});
		server.routes.put("/account/Password/checkPasswordCode", req -> server.checkCode(req.get("phone"), req));
		server.routes.put("/account/Password/getPwd", req -> {
			Member m = server.byPhone(req.get("phone"));
			if (m == null || !server.validMd5(req.get("phone"), req)) {
				return ApiServer.fail("验证码已失效");
			}
			m.password = req.get("password");
			return ApiServer.ok(null);
		});
		// the first profile after registering: text fields in p, the photo as the multipart file "filedata"
		server.routes.put("/account/User/updateUserInfo", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			if (req.get("username").isEmpty()) {
				return ApiServer.fail("昵称不能为空");
			}
			if (!"1".equals(req.get("protocol"))) {
				return ApiServer.fail("请同意用户协议");
			}
			m.nickname = req.get("username");
			m.sex = req.get("sex");
			m.province = req.get("provinceID");
			m.city = req.get("cityID");
			m.county = req.get("county");
			byte[] photo = req.files.get("filedata");
			if (photo != null && photo.length > 0) {
				m.photo = server.keepUpload(photo);
			}
			return ApiServer.ok(null);
		});
		server.routes.put("/account/User/updateguide", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			m.guide = req.get("guide");
			return ApiServer.ok(null);
		});
	}
}
