// Stand-in for Baidu push's com.baidu.android.pushservice.PushMessageReceiver (the library is not served by any
// registry).
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver: turns the bind broadcast (PushConstants.ACTION_BIND) into onBind and a
 * message broadcast (PushConstants.ACTION_MESSAGE) into onMessage.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushConstants.ACTION_BIND.equals(intent.getAction())) {
			onBind(context, intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID));
		} else if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_MESSAGE));
		}
	}

	/**
	 * Only the channel id is passed here; Baidu's onBind also gets an error code, app id, user id
	 * and request id.
	 */
	public abstract void onBind(Context context, String channelId);

	public abstract void onMessage(Context context, String message);
}
