/*
 * Stand-in for the app's backend API server (see ApiServer): feedback from the help centre.
 */
package apiserver;

import java.util.ArrayList;

import apiserver.ApiServer.Member;

final class FeedbackRoutes {
	private FeedbackRoutes() {
	}

	static void install(final ApiServer server) {
		server.routes.put("/feedback/addproblem", req -> {
			Member m = server.caller(req);
			if (m == null) {
				return ApiServer.notLoggedIn();
			}
			if (req.get("text").trim().isEmpty()) {
				return ApiServer.fail("请输入反馈内容");
			}
			if (!server.problems.containsKey(m.mid)) {
				server.problems.put(m.mid, new ArrayList<String>());
			}
			server.problems.get(m.mid).add(req.get("text"));
			return ApiServer.ok(null);
		});
	}
}
