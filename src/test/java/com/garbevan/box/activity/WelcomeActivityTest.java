/*
 * Checks WelcomeActivity's routing on the phone number. An empty number gets a toast, a registered
 * number opens LoginActivity, and a new one opens RegisterActvity, each with the number in the
 * MESSAGE_BUNDLE extra.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends BoxTestCase {

	/**
	 * Types the number, presses OK and waits for the screen started in response.
	 */
	private Intent next(WelcomeActivity activity, String phone) throws Exception {
		((EditText) activity.findViewById(R.id.editPhone)).setText(phone);
		activity.findViewById(R.id.ok_btn).performClick();
		return waitForStart(activity);
	}

	@Test
	public void emptyNumberIsRefusedRegisteredGoesToLoginAndNewToRegister() throws Exception {
		register("13500000001", "abc123");
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With no number typed, the screen only toasts and starts nothing.
		activity.findViewById(R.id.ok_btn).performClick();
		assertEquals(activity.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());

		Intent login = next(activity, "13500000001");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("13500000001", login.getBundleExtra("MESSAGE_BUNDLE").getString("user"));

		Intent register = next(activity, "13500000002");
		assertEquals(RegisterActvity.class.getName(), register.getComponent().getClassName());
		Bundle bundle = register.getBundleExtra("MESSAGE_BUNDLE");
		assertEquals("13500000002", bundle.getString("user"));
		// The default of -1 makes a missing "time" key fail instead of passing as 0.
		assertEquals(0, bundle.getInt("time", -1));
	}
}
