/*
 * Covers RegisterActvity as WelcomeActivity opens it for a new phone number. The screen requests a
 * verification code on start, and the resend button is disabled once the code has been sent.
 * Registering with the server's code stores the name, password and an accepted token, then opens
 * AddBoxActivity. A wrong code shows the code error, closes the progress dialog and stores no
 * token.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActvityTest extends BoxTestCase {

	/** Opens the screen as WelcomeActivity does and waits for the code it requests. */
	private RegisterActvity open(String phone) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("user", phone);
		// These are the bundle keys and the time value WelcomeActivity puts in;
		// WelcomeActivityTest checks the same values.
		bundle.putInt("time", 0);
		RegisterActvity activity = Robolectric.buildActivity(RegisterActvity.class,
				new Intent().putExtra("MESSAGE_BUNDLE", bundle)).setup().get();
		// The resend button counts down once the stand-in has sent the code.
		waitFor(() -> !activity.findViewById(R.id.reacquire).isEnabled());
		return activity;
	}

	private void register(RegisterActvity activity, String code) {
		((EditText) activity.findViewById(R.id.codeEdit)).setText(code);
		((EditText) activity.findViewById(R.id.pwdEdit)).setText("abc123");
		activity.findViewById(R.id.register).performClick();
	}

	@Test
	public void registerLogsInAndOpensAddBox() throws Exception {
		RegisterActvity activity = open("13500000011");
		// server.code returns the code the server issued for this phone.
		register(activity, server.code("13500000011"));
		Intent next = waitForStart(activity);
		assertEquals(AddBoxActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13500000011", Utils.getUserName(TapcApp.getInstance()));
		// WelcomeActivity fills the stored password into this account's next login.
		assertEquals("abc123", Utils.getPwd(TapcApp.getInstance()));
		// The stored token is one the stand-in issued.
		assertEquals(200, call("user/getBoxInfoList", "token", Utils.getToken(TapcApp.getInstance()))
				.get("status").getAsInt());
	}

	@Test
	public void wrongCodeShowsCodeErrorAndClosesTheDialog() throws Exception {
		RegisterActvity activity = open("13500000012");
		// wrongCode gives a code that differs from the one issued, so registration fails on the
		// code alone.
		register(activity, wrongCode("13500000012"));
		waitForToast(R.string.code_error);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// No token means the failed attempt stored nothing.
		assertNull(Utils.getToken(TapcApp.getInstance()));
	}
}
