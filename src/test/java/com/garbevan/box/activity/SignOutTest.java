/*
 * Signs an account out from the two places that allow it and checks the same outcome for both:
 * WelcomeActivity starts, the stored token is cleared, and the server rejects the old token with
 * status 301. Switching account happens on the add-box screen of an account with no box. Signing
 * out happens in Settings after a confirm dialog.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Switching account on the add-box screen and signing out in the settings tab. */
public class SignOutTest extends BoxTestCase {

	/** The screen opened WelcomeActivity, the stored token is gone and the stand-in no longer knows it. */
	private void assertSignedOut(Activity activity, String token) throws Exception {
		assertEquals(WelcomeActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
		assertNull(Utils.getToken(activity));
		// 301 is the status the server returns for a token it no longer knows, showing logout
		// reached the server.
		assertEquals(301, call("user/getBoxInfoList", "token", token).get("status").getAsInt());
	}

	@Test
	public void switchAccountLogsOut() throws Exception {
		// No box is added, so AddBoxActivity is the screen this account stays on.
		String token = signIn("13500000051");
		AddBoxActivity activity = Robolectric.buildActivity(AddBoxActivity.class).setup().get();
		activity.findViewById(R.id.switchAccount).performClick();
		assertSignedOut(activity, token);
	}

	@Test
	public void signOutInSettingsLogsOut() throws Exception {
		String token = signIn("13500000052", BOX1);
		MainActivity activity = openSettings();
		activity.findViewById(R.id.signout).performClick();
		// Signing out in Settings waits for confirmation before logging out.
		confirm();
		assertSignedOut(activity, token);
	}
}
