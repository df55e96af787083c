/*
 * Shown while the device is offline, this screen offers a retry button and a shortcut to the
 * system Wi-Fi settings, and it blocks Back until Config.isConnected is true. Retry returns to a
 * running screen when TapcApp.currentActivity is set. Otherwise it logs in again with the stored
 * user name and channel id if a token exists, or starts WelcomeActivity if none does. A successful
 * login saves the new token and routes by the user's box count.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.Config;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.db.User;
import com.garbevan.box.db.UserDB;
import com.garbevan.box.dialog.LoadingDialog;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.LoginResponse;
import com.garbevan.box.entity.UserConfig;
import com.garbevan.box.utils.Utils;

import java.net.HttpURLConnection;

public class NetWorkConnectActivity extends Activity {

	private LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_networkconnect);
		ViewUtils.inject(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mLoadingDialog = new LoadingDialog(this);
	}

	@OnClick(R.id.reconnect)
	protected void networkRetryOnclick(View v) {
		if (Config.isConnected) {// 再次进行网络状态判断
			// A non-null currentActivity means another screen is running, so finishing returns to
			// it instead of restarting the login flow.
			if (TapcApp.currentActivity != null) {
				finish();
			} else {
				if (Utils.getToken(NetWorkConnectActivity.this) != null) {
					LogUtils.e("CHANNELID " + Utils.getCHANNELID(NetWorkConnectActivity.this));
					// The password argument is null; only the stored user name and channel id are
					// sent.
					TapcApp.getInstance().getHttpClient().login(Utils.getUserName(NetWorkConnectActivity.this), null, Utils.getCHANNELID(NetWorkConnectActivity.this), new Callback() {

						@Override
						public void onSuccess(Object response) {
							// The loading dialog shown in onStart is dismissed on both success and
							// failure.
							mLoadingDialog.dismiss();

							LoginResponse loginResponse = (LoginResponse) response;
							// Only HTTP 200 continues; any other status leaves this screen open
							// for another retry.
							if (loginResponse.getStatus() == HttpURLConnection.HTTP_OK) {
								UserConfig userConfig = loginResponse.getResponse();

								User user = new User(Utils.getUserName(NetWorkConnectActivity.this), Utils.getCHANNELID(NetWorkConnectActivity.this), null, 0, 0);
								UserDB userDB = new UserDB(NetWorkConnectActivity.this);
								// The local user row is added only when none exists for this user
								// id, so repeated logins add no duplicates.
								if (userDB.selectInfo(user.getUserId()) == null) {
									userDB.addUser(user);
								}

								// Old token data is cleared before the new token is stored.
								Utils.clearTokenData(NetWorkConnectActivity.this);
								Utils.setToken(NetWorkConnectActivity.this, userConfig.getToken());

								Intent intent;
								// boxcount is a string: any value above zero, e.g. "2", opens
								// MainActivity, while "0" opens AddBoxActivity.
								if (Integer.valueOf(userConfig.getBoxcount()) > 0) {
									intent = new Intent(NetWorkConnectActivity.this, MainActivity.class);
									startActivity(intent);
								} else {
									intent = new Intent(NetWorkConnectActivity.this, AddBoxActivity.class);
									startActivity(intent);
								}
								finish();
							}
						}

						@Override
						public void onStart() {
							mLoadingDialog.show();
							mLoadingDialog.setText(R.string.network_reconnect);
						}

						@Override
						public void onFailure(Object response) {
							mLoadingDialog.dismiss();
						}
					});
				} else {
					Intent intent;
					 intent = new Intent(NetWorkConnectActivity.this, WelcomeActivity.class);
					 startActivity(intent);
					 finish();
				}
			}
		}
	}

	@OnClick(R.id.network_check)
	protected void networkCheckOnclick(View v) {
		Intent intent;
		// Above API 10 the public Wi-Fi settings action is used; older versions open the wireless
		// settings screen by its explicit component.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction(Intent.ACTION_VIEW);
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed on key down, and the screen closes only once connected, so the
		// user cannot leave while offline.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (Config.isConnected) {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TapcApp.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TapcApp.getInstance().popActivity(this);
	}
}
