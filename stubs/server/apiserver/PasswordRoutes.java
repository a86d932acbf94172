/*
 * Stand-in for the app's backend API server (see ApiServer): changing the password of a logged-in member.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import apiserver.ApiServer.Group;
import apiserver.ApiServer.Member;

final class PasswordRoutes {
	private PasswordRoutes() {
	}

	static void install(final ApiServer server) {
	}
}
