/*
 * Drives LoginActivity under Robolectric against the test server, using accounts and boxes
 * prepared through the base class helpers. Each test types into the login screen, clicks the login
 * button and then checks the toast, dialog, started activity and stored credentials that follow.
 * An empty or too-short password must be refused before any request, so no dialog opens and
 * nothing starts. A correct password stores the name, password and server-issued token, and the
 * next screen depends on whether the account has a box.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.db.UserDB;
import com.garbevan.box.utils.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BoxTestCase {

	@Test
	public void emptyOrInvalidPasswordIsRefusedWithoutRequest() {
		LoginActivity activity = openLogin("13800000001", null);
		activity.findViewById(R.id.loginBtn).performClick();
		// Lets the work queued by the click run, so the toast exists before it is read.
		idle();
		assertEquals(activity.getString(R.string.pwd_empty), ShadowToast.getTextOfLatestToast());
		// A null latest dialog shows the click stopped before any dialog was shown.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Too short: refused by the password rule, still before any request.
		((EditText) activity.findViewById(R.id.editPwd)).setText("ab1");
		activity.findViewById(R.id.loginBtn).performClick();
		idle();
		assertEquals(activity.getString(R.string.pwd_valid), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginStoresTheIssuedTokenAndOpensMain() throws Exception {
		register("13500000021", "abc123");
		addBox("13500000021", BOX1);
		LoginActivity activity = openLogin("13500000021", "abc999");
		activity.findViewById(R.id.loginBtn).performClick();
		// The wrong password comes first: it must fail and leave no token, so any token found
		// later was stored by the successful attempt.
		waitForToast(R.string.login_fail);
		assertNull(Utils.getToken(activity));

		((EditText) activity.findViewById(R.id.editPwd)).setText("abc123");
		activity.findViewById(R.id.loginBtn).performClick();
		// The account has one box, so success leads to MainActivity rather than AddBoxActivity.
		Intent next = waitForStart(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13500000021", Utils.getUserName(activity));
		assertEquals("abc123", Utils.getPwd(activity));
		// A successful login also writes the account into the local UserDB.
		assertNotNull(new UserDB(activity).selectInfo("13500000021"));
		// The stand-in knows the stored token as this account's: it lists the account's box.
		JsonObject boxes = call("user/getBoxInfoList", "token", Utils.getToken(activity));
		assertEquals(BOX1, boxes.getAsJsonArray("response").get(0).getAsJsonObject().get("IMEI_id").getAsString());
	}

	@Test
	public void accountWithoutBoxGoesToAddBox() throws Exception {
		register("13500000022", "abc123");
		LoginActivity activity = openLogin("13500000022", "abc123");
		activity.findViewById(R.id.loginBtn).performClick();
		// Only register was called and no box was added, so the login ends on the add-box screen.
		assertEquals(AddBoxActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
	}
}
