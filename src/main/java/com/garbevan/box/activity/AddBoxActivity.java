/*
 * Screen from which a user starts adding a box, by opening the QR scanner, or switches account.
 * Switching account sends a logout request. Only on status 200 does it clear the stored token
 * data, open WelcomeActivity and close itself. Each resume records it as TapcApp's current
 * activity and pushes it onto the app's activity stack, and onDestroy pops it.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.LogoutResponse;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;

public class AddBoxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbox);
		ViewUtils.inject(this);

	}
	@OnClick(R.id.switchAccount)
	protected void switchAccount(View v) {
		// The logout request is keyed by the stored user name and channel id. A failure, or a
		// status other than 200 or 501, leaves the screen as it is and shows no message.
		final String mobile = Utils.getUserName(AddBoxActivity.this);
		String channelId = Utils.getCHANNELID(AddBoxActivity.this);
		TapcApp.getInstance().getHttpClient().logout(mobile, channelId, new Callback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Object response) {
			}

			@Override
			public void onSuccess(Object response) {
				LogoutResponse resp = (LogoutResponse) response;
				if (resp.getStatus() == 200) {
					// Token data is cleared before leaving, and finish() removes this screen so
					// Back does not return to it.
					Utils.clearTokenData(AddBoxActivity.this);
					SysUtils.startActivity(AddBoxActivity.this, WelcomeActivity.class);
					finish();
				} else if (resp.getStatus() == 501) {
					Toast.makeText(AddBoxActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		TapcApp.currentActivity = this;
		TapcApp.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TapcApp.getInstance().popActivity(this);
		LogUtils.e("onDestroy");
	}

	// 扫描盒子QR码
	@OnClick(R.id.Open)
	protected void Open(View v) {
		SysUtils.startActivity(this, ScanQRActivity.class);
	}

	@OnClick(R.id.back)
	protected void back(View v) {
		finish();
	}
}
