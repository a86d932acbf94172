/*
 * Receives real-time voice call broadcasts and only logs the "from" and "type" extras; no screen
 * opens, and an extra that is absent is logged as null.
 */
package com.cydanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 实时语音来电广播，应用中没有通话界面，只记录来电
 */
public class CallReceiver extends BroadcastReceiver {
	private static final String TAG = "CallReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		Log.i(TAG, "来电: from=" + from + " type=" + type);
	}
}
