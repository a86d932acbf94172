/*
 * Stand-in for the third-party sign-in SDK (signing in with an account of another platform, e.g. WeChat),
 * which no registry serves. Written from what the app needs of it: for a login type, the openid of this
 * device's user on that platform. There is no platform behind it: the openid of each login type is made
 * once at random and kept in the app's SharedPreferences, so every sign-in on this device gives the same
 * openid. As such SDKs do, it answers through a callback on the main thread, after the call has returned.
 */
package com.thirdsignin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class SignInApi {
	private static final String PREFS = "third_signin";

	/** Gets the result of a sign-in. */
	public interface Callback {
		void onComplete(String openid);
	}

	/** Signs the user in with the platform of the given login type and hands back the user's openid. */
	public static void signIn(Context context, int type, final Callback callback) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = "openid_" + type;
		String openid = prefs.getString(key, null);
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, openid).commit();
		}
		final String result = openid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete(result);
			}
		});
	}
}
