/*
 * Simulates losing and regaining the network to check NetWorkConnectActivity. While offline,
 * MainActivity starts that screen on resume, and it ignores Retry and Back until the network is
 * back. After that, Retry either finishes it to reveal the main screen still open beneath, or logs
 * in again with the stored credentials and opens a new main screen. Without a stored token, Retry
 * goes to WelcomeActivity instead. The static sNetwork carries the network info from a down call
 * to the next up call.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NetWorkConnectActivityTest extends BoxTestCase {
	/**
	 * Holds the network info that was active when network(false) ran, so network(true) can restore
	 * it. Calls must alternate down then up; calling up first would restore null.
	 */
	private static NetworkInfo sNetwork;

	/** Takes the network away or gives it back, and reports the change as the system does. */
	private static void network(boolean up) {
		ConnectivityManager manager = (ConnectivityManager) TapcApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!up) {
			// The info is saved only when going down, because on the way up the manager already
			// reports null.
			sNetwork = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(up ? sNetwork : null);
		// The CONNECTIVITY_ACTION broadcast lets the app's receivers react as they would to a real
		// change, and idle delivers it.
		TapcApp.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	@Test
	public void lostNetworkHoldsTheMainScreenUntilItIsBack() throws Exception {
		signIn("13500000042", BOX1);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		network(false);
		// Main checks connectivity on resume, so the pause and resume is what starts the offline
		// screen.
		main.pause().resume();
		Intent offline = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(NetWorkConnectActivity.class.getName(), offline.getComponent().getClassName());
		NetWorkConnectActivity activity = Robolectric.buildActivity(NetWorkConnectActivity.class, offline).setup().get();
		activity.findViewById(R.id.reconnect).performClick();
		// While offline, both Retry and Back leave the screen open.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		// Back on the network, Retry returns to the main screen beneath.
		network(true);
		activity.findViewById(R.id.reconnect).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void retryWithStoredTokenLogsInAgain() throws Exception {
		// The stand-in re-admits the phone with the channel id of its last login, which the push bind stored.
		String old = signIn("13500000041", BOX1);
		network(false);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent offline = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(NetWorkConnectActivity.class.getName(), offline.getComponent().getClassName());
		// Retry only goes back to a main screen still open beneath; here the system has closed it, and the network is back.
		waitFor(() -> main.get().mBoxInfo != null);
		main.pause().stop().destroy();
		network(true);
		NetWorkConnectActivity activity = Robolectric.buildActivity(NetWorkConnectActivity.class, offline).setup().get();
		activity.findViewById(R.id.reconnect).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
		String token = Utils.getToken(activity);
		// Retry logged in again, so the token differs from the one signIn returned, and status 200
		// shows the server accepts the new one.
		assertNotEquals(old, token);
		assertEquals(200, call("user/getBoxInfoList", "token", token).get("status").getAsInt());
	}

	@Test
	public void retryWithoutTokenOpensWelcome() throws Exception {
		// Nothing is signed in, so there is no stored token to log in again with.
		NetWorkConnectActivity activity = Robolectric.buildActivity(NetWorkConnectActivity.class).setup().get();
		activity.findViewById(R.id.reconnect).performClick();
		assertEquals(WelcomeActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
	}
}
