/*
 * Stand-in for the app's backend API server (see ApiServer): third-party sign-in and binding a phone to it.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import apiserver.ApiServer.Group;
import apiserver.ApiServer.Member;

final class ThirdRoutes {
	private ThirdRoutes() {
	}

	static void install(final ApiServer server) {
	}
}
