// Stand-in for Baidu push's com.baidu.android.pushservice.PushConstants (the library is not served by any
// registry). The actions and extras are those of the broadcasts PushManager sends and PushMessageReceiver reads.
package com.baidu.android.pushservice;

public class PushConstants {

	public static final int LOGIN_TYPE_API_KEY = 0;

	/** Broadcast with the channel id PushManager.startWork binds this install to. */
	public static final String ACTION_BIND = "com.garbevan.box.push.BIND";
	/** Broadcast carrying a pushed message. */
	public static final String ACTION_MESSAGE = "com.garbevan.box.push.MESSAGE";

	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_MESSAGE = "message";

	private PushConstants() {
	}
}
