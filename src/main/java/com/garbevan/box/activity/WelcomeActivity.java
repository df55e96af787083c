/*
 * next reads the number, stops with a toast if it is empty, and asks the server through the app's
 * HTTP client whether the number is registered. The reply's status picks the next screen. Both
 * screens get the number as "user" in a Bundle; LoginActivity also gets "pwd", and RegisterActvity
 * gets "time" set to 0. onStart and onFailure do nothing, so a failed request leaves the user on
 * this screen without a message.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.VerifyRegisterResponse;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;

/**
 * The app's start: the user enters a phone number; a registered number goes on to LoginActivity,
 * a new one to RegisterActvity.
 */
public class WelcomeActivity extends Activity {

	@ViewInject(R.id.editPhone)
	private EditText mEditPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ViewUtils.inject(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	@OnClick(R.id.clear)
	protected void clear(View v) {
		mEditPhone.setText("");
	}

	@OnClick(R.id.ok_btn)
	protected void next(View v) {
		final String phone = mEditPhone.getText().toString();
		// Only an empty field is rejected here; the format of the number isn't checked before the
		// request.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, getString(R.string.phone_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		TapcApp.getInstance().getHttpClient().getVerifyRegister(phone, new Callback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Object o) {
			}

			@Override
			public void onSuccess(Object o) {
				VerifyRegisterResponse response = (VerifyRegisterResponse) o;
				Bundle bundle = new Bundle();
				bundle.putString("user", phone);
				// 200: the number is registered; 201: it is new.
				if (response.getStatus() == 200) {
					// The password stored at the last login fills the field for the same account.
					bundle.putString("pwd", phone.equals(Utils.getUserName(WelcomeActivity.this)) ? Utils.getPwd(WelcomeActivity.this) : null);
					SysUtils.startBundleActivity(WelcomeActivity.this, bundle, LoginActivity.class);
				} else if (response.getStatus() == 201) {
					bundle.putInt("time", 0);
					SysUtils.startBundleActivity(WelcomeActivity.this, bundle, RegisterActvity.class);
				} else if (response.getStatus() == 501) {
					Toast.makeText(WelcomeActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
