package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends BoxTestCase {

	static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.group_content);
	}

	/** Signs in with the boxes, opens the main screen as LoginActivity does and waits for the Home tab. */
	static MainActivity openMain(String phone, String... imeis) throws Exception {
		signIn(phone, imeis);
		return open();
	}

	static MainActivity open() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> content(activity) instanceof HomeFragment);
		return activity;
	}

	@Test
	public void loadsBoxesOffersUpdateAndSwapsTabs() throws Exception {
		MainActivity activity = openMain("13600060001", BOX1, BOX2);
		assertEquals(BOX1, activity.mBoxInfo.getIMEI_id());
		assertEquals(2, activity.mBoxInfos.size());
		// The stand-in offers versionCode 2; the app is versionCode 1.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("发现新版本1.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

		int[] tabs = { R.id.main_tab_history, R.id.main_tab_discovery, R.id.main_tab_setting, R.id.main_tab_home };
		Class<?>[] fragments = { HistoryFragment.class, DiscoveryFragment.class, SettingFragment.class, HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) activity.findViewById(tabs[i])).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(fragments[i].isInstance(content(activity)));
		}
	}

	@Test
	public void accountWithoutBoxesGoesToAddBox() throws Exception {
		signIn("13600060002");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = waitForStart(activity);
		assertEquals(AddBoxActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertNull(TapcApp.getInstance().getLoadListener());
	}

	@Test
	public void noUpdatePromptWhenServerVersionIsNotNewer() throws Exception {
		shadowOf(TapcApp.getInstance().getPackageManager()).getInternalMutablePackageInfo(TapcApp.getInstance().getPackageName()).versionCode = 2;
		openMain("13600060003", BOX1);
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
