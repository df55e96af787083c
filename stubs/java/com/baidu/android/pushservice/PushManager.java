// Stand-in for Baidu push's com.baidu.android.pushservice.PushManager (the library is not served by any
// registry). There is no push server or device service behind it: binding gives this install a channel id of
// its own and tells the app's receiver at once.
package com.baidu.android.pushservice;

import java.security.SecureRandom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {

	private static final String PREFERENCES_NAME = "push_stand_in";
	private static final String KEY_CHANNEL_ID = "channel_id";

	private PushManager() {
	}

	/**
	 * Binds the app: makes (once per install) a random channel id, then sends it to the app's own receiver as
	 * an ACTION_BIND broadcast.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		// loginType and apiKey are ignored in this stub, while Baidu's startWork registers the app
		// with its push service under that API key.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String channelId = preferences.getString(KEY_CHANNEL_ID, null);
		if (channelId == null) {
			channelId = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
			preferences.edit().putString(KEY_CHANNEL_ID, channelId).commit();
		}
		context.sendBroadcast(new Intent(PushConstants.ACTION_BIND).setPackage(context.getPackageName())
				.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId));
	}

	/**
	 * Resumes a stopped push service. The stand-in has no service that stops, so there is nothing to do.
	 */
	public static void resumeWork(Context context) {
	}
}
