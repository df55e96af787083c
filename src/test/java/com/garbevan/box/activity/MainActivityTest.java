/*
 * Checks what MainActivity does once an account is signed in: it loads the box list, offers the
 * app upgrade the server advertises and swaps fragments on the tab buttons. It also covers the
 * ways the screen leaves or reports failure. With no boxes it starts AddBoxActivity and finishes.
 * With the server stopped it shows the server error toast. Manual version checks report the latest
 * app and firmware.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends BoxTestCase {

	@Test
	public void loadsBoxesOffersUpdateAndSwapsTabs() throws Exception {
		signIn("13600060001", BOX1, BOX2);
		MainActivity activity = openMain();
		// The first box signed in becomes the current box, and both boxes end up in the list.
		assertEquals(BOX1, activity.mBoxInfo.getIMEI_id());
		assertEquals(2, activity.mBoxInfos.size());
		// The stand-in offers versionCode 2; the app is versionCode 1.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The dialog title carries the version name the server offers.
		assertEquals("发现新版本1.1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));

		// The two arrays are parallel, so tab i must show fragments[i]. Home is last, so the loop
		// also proves that coming back to Home from another tab works.
		int[] tabs = { R.id.main_tab_history, R.id.main_tab_discovery, R.id.main_tab_setting, R.id.main_tab_home };
		Class<?>[] fragments = { HistoryFragment.class, DiscoveryFragment.class, SettingFragment.class, HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			tab(activity, tabs[i]);
			assertTrue(fragments[i].isInstance(content(activity)));
		}
	}

	@Test
	public void accountWithoutBoxesGoesToAddBox() throws Exception {
		signIn("13600060002");
		// The activity is built directly rather than through openMain, because it finishes right
		// away and starts another screen.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = waitForStart(activity);
		assertEquals(AddBoxActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Finishing without boxes also clears the application's load listener.
		assertNull(TapcApp.getInstance().getLoadListener());
	}

	@Test
	public void unreachableServerIsReported() throws Exception {
		signIn("13600060004", BOX1);
		// The server is stopped before the activity is built, so its first load request fails.
		server.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitForToast(R.string.server_error);
	}

	@Test
	public void checksSayTheAppAndTheFirmwareAreLatest() throws Exception {
		installLatestApp();
		// Box 2 reports firmware 516 (series 2, code 4), which is the server's code for series 2.
		signIn("13600060003", BOX2);
		MainActivity main = openSettings();
		main.findViewById(R.id.check_version).performClick();
		waitForToast(R.string.version_latest);
		// Once the check has answered, its progress dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		main.findViewById(R.id.check_MCUversion).performClick();
		// The firmware toast is formatted with the series and code, 2 and 4.
		waitForToast(R.string.mcu_version_latest, 2, 4);
	}
}
