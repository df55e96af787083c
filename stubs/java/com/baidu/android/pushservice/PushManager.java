// Stand-in for Baidu push's com.baidu.android.pushservice.PushManager (the library is not served by any
// registry). There is no push server or device service behind it: binding gives this install a channel id of
// its own and tells the app's receiver at once.
package com.baidu.android.pushservice;

import java.security.SecureRandom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {

	private static final String PREFERENCES_NAME = "pushservice_stand_in";
	private static final String KEY_CHANNEL_ID = "channel_id";
	private static final String KEY_USER_ID = "user_id";

	private PushManager() {
	}

	/**
	 * Binds the app: makes (once per install) a random channel id and user id, then sends the bind result to
	 * the app's own receiver as an ACTION_RECEIVE broadcast.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String channelId = preferences.getString(KEY_CHANNEL_ID, null);
		String userId = preferences.getString(KEY_USER_ID, null);
		if (channelId == null || userId == null) {
			SecureRandom random = new SecureRandom();
			channelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			userId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			preferences.edit().putString(KEY_CHANNEL_ID, channelId).putString(KEY_USER_ID, userId).commit();
		}
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
		intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}

	/**
	 * Resumes a stopped push service. The stand-in has no service that stops, so there is nothing to do.
	 */
	public static void resumeWork(Context context) {
	}
}
