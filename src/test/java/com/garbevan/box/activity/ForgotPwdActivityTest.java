/*
 * Tests the forgot-password screen opened from the login screen. With the code the server sent,
 * the new password is stored, the user is logged in and sent on to AddBoxActivity, and only the
 * new password logs in. With a wrong code a toast shows and the old password stays valid. open
 * registers the account first and returns only once the code request has started the resend
 * countdown, so reset can follow at once.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.utils.Utils;

import org.junit.Test;

public class ForgotPwdActivityTest extends BoxTestCase {

	/** Opens the screen from LoginActivity's "forgot password" and waits for the code it requests. */
	private ForgotPwdActivity open(String phone) throws Exception {
		register(phone, "abc123");
		ForgotPwdActivity activity = openFrom(openLogin(phone, null), R.id.forgetPwdBtn, ForgotPwdActivity.class);
		// The resend button counts down once the stand-in has sent the code.
		waitFor(() -> !activity.findViewById(R.id.reacquire).isEnabled());
		return activity;
	}

	private void reset(ForgotPwdActivity activity, String code) {
		((EditText) activity.findViewById(R.id.codeEdit)).setText(code);
		((EditText) activity.findViewById(R.id.pwdEdit)).setText("new456");
		activity.findViewById(R.id.Modify_Login).performClick();
	}

	@Test
	public void resetSetsTheNewPasswordAndLogsIn() throws Exception {
		ForgotPwdActivity activity = open("13500000031");
		reset(activity, server.code("13500000031"));
		// The saved token gets status 200 from getBoxInfoList, and login succeeds with the new
		// password, while the old one now gets 202.
		assertEquals(AddBoxActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
		assertEquals("new456", Utils.getPwd(activity));
		assertEquals(200, call("user/getBoxInfoList", "token", Utils.getToken(activity)).get("status").getAsInt());
		assertEquals(200, call("user/login", "mobile_number", "13500000031", "password", "new456").get("status").getAsInt());
		assertEquals(202, call("user/login", "mobile_number", "13500000031", "password", "abc123").get("status").getAsInt());
	}

	@Test
	public void wrongCodeShowsCodeValid() throws Exception {
		ForgotPwdActivity activity = open("13500000032");
		reset(activity, wrongCode("13500000032"));
		waitForToast(R.string.code_valid);
		// A failed reset saves no token and leaves the old password working.
		assertNull(Utils.getToken(activity));
		assertEquals(200, call("user/login", "mobile_number", "13500000032", "password", "abc123").get("status").getAsInt());
	}
}
