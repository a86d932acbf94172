/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.EMCallBack), which no registry serves.
 * Written from the app's calls: the app implements onSuccess(), onError(int, String) and onProgress(int, String).
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
