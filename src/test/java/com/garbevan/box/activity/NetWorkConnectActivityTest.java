package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.Config;
import com.garbevan.box.R;
import com.garbevan.box.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NetWorkConnectActivityTest extends BoxTestCase {

	@Test
	public void retryWithStoredTokenLogsInAgain() throws Exception {
		// The stand-in re-admits the phone with the channel id of its last login, which the push bind stored.
		String old = signIn("13500000041", BOX1);
		Config.isConnected = false;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent offline = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(NetWorkConnectActivity.class.getName(), offline.getComponent().getClassName());
		// Retry only goes back to a main screen still open beneath; here the system has closed it, and the network is back.
		waitFor(() -> main.get().mBoxInfo != null);
		main.pause().stop().destroy();
		Config.isConnected = true;
		NetWorkConnectActivity activity = Robolectric.buildActivity(NetWorkConnectActivity.class, offline).setup().get();
		activity.findViewById(R.id.reconnect).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
		String token = Utils.getToken(activity);
		assertNotEquals(old, token);
		assertEquals(200, call("user/getBoxInfoList", "token", token).get("status").getAsInt());
	}

	@Test
	public void retryWithoutTokenOpensWelcome() throws Exception {
		NetWorkConnectActivity activity = Robolectric.buildActivity(NetWorkConnectActivity.class).setup().get();
		activity.findViewById(R.id.reconnect).performClick();
		assertEquals(WelcomeActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
	}
}
