package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BoxTestCase {

	private LoginActivity open(String phone, String pwd) {
		Bundle bundle = new Bundle();
		bundle.putString("user", phone);
		bundle.putString("pwd", pwd);
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("MESSAGE_BUNDLE", bundle)).setup().get();
	}

	@Test
	public void emptyPasswordIsRefusedWithoutRequest() {
		LoginActivity activity = open("13800000001", null);
		activity.findViewById(R.id.loginBtn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.pwd_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
