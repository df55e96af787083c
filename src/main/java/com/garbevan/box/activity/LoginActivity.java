/*
 * Login screen that prefills the phone and password passed in by the caller, checks the password
 * locally, then submits it through the app-wide HTTP client. On a 200 reply it records the user in
 * the local UserDB if absent, replaces the saved user name, password and token in Utils, and opens
 * MainActivity or AddBoxActivity depending on the reported box count before finishing. Other known
 * statuses only show a toast. A text watcher and a focus listener on the password field together
 * decide whether the clear-password button is visible.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.db.User;
import com.garbevan.box.db.UserDB;
import com.garbevan.box.dialog.LoadingDialog;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.LoginResponse;
import com.garbevan.box.entity.UserConfig;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;

public class LoginActivity extends Activity {
	
	@ViewInject(R.id.editPhone)
	private EditText mEditPhone;
	@ViewInject(R.id.editPwd)
	private EditText mEditPwd;
	@ViewInject(R.id.clearPwd)
	private Button mClearPwd;
	

	/**
	 * Holds the password last read by getPwdVerify, and login sends this value rather than reading
	 * the field again.
	 */
	private String stringPwd = "";
	private String stringPhone = "";
 	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		// The launching intent must carry a "MESSAGE_BUNDLE" extra with "user" and "pwd" strings,
		// and both prefill the form below.
		Bundle bundle = getIntent().getBundleExtra("MESSAGE_BUNDLE");
		stringPhone = bundle.getString("user");
		stringPwd = bundle.getString("pwd");
	
		mLoadingDialog = new LoadingDialog(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mEditPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
	
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Shows the clear button whenever the field holds text, even without focus; the
				// focus listener below hides it again when focus leaves.
				if (editable.length() == 0) {
					mClearPwd.setVisibility(View.GONE);
				} else {
					mClearPwd.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mEditPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// On gaining focus the button appears only if text is already present, so an
					// empty field keeps it hidden until the watcher sees typing.
					if(!mEditPwd.getText().toString().isEmpty()) {
						mClearPwd.setVisibility(View.VISIBLE);
					} 
				} else {
					mClearPwd.setVisibility(View.GONE);
				}
			}
		});
		// These run after the listeners are registered, so a non-empty prefilled password already
		// fires the watcher and makes the clear button visible.
		mEditPhone.setText(stringPhone);
		mEditPwd.setText(stringPwd);
	}
	
	@OnClick(R.id.backBtn)
	protected void back(View v) {
		finish();
	}
	
	@OnClick(R.id.loginBtn)
	protected void login(View view) {
		// Validation also refreshes stringPwd from the field, which is why the call below can pass
		// stringPwd.
		if (getPwdVerify()) {
			TapcApp
			.getInstance()
			.getHttpClient()
			.login(mEditPhone.getText().toString(), stringPwd, Utils.getCHANNELID(this),
					new Callback() {

						@Override
						public void onSuccess(Object result) {
							// The dialog shown in onStart is dismissed first, so it closes for
							// every status, including ones that show no toast.
							mLoadingDialog.dismiss();
							LoginResponse loginResponse = (LoginResponse) result;
							if (loginResponse.getStatus() == 200) {
								LogUtils.d("----------------loginResponse---------------");
								UserConfig userConfig = loginResponse.getResponse();
								//创建自己的数据库
								User mMyInfo = new User( mEditPhone.getText().toString(), Utils.getCHANNELID(LoginActivity.this), null, 0, 0);
								UserDB mUserDB = new UserDB(LoginActivity.this);
								// The local record is added only when none exists for this user
								// id, so repeated logins don't insert duplicates.
								if(null == mUserDB.selectInfo( mMyInfo.getUserId())) {
									mUserDB.addUser(mMyInfo);
								}
								//先清除用户名和密码，再将当前的用户名和密码作为下次自动登录的配置
								Utils.clearUserNameData(LoginActivity.this);
								Utils.clearPwdData(LoginActivity.this);
								Utils.clearTokenData(LoginActivity.this);
								Utils.setUserName(LoginActivity.this, mEditPhone.getText().toString());
								Utils.setPwd(LoginActivity.this, mEditPwd.getText().toString());
								// The token saved here is the one MainActivity reads back with
								// Utils.getToken for its box requests.
								Utils.setToken(LoginActivity.this, userConfig.getToken());

								// The box count arrives as a string and is parsed, so for example
								// "0" leads to AddBoxActivity and "3" leads to MainActivity.
								if(Integer.valueOf(userConfig.getBoxcount()) > 0) {
									SysUtils.startActivity(LoginActivity.this, MainActivity.class);
								} else {
									SysUtils.startActivity(LoginActivity.this,  AddBoxActivity.class);
								}
								// Finishing removes the login screen, so pressing back on the next
								// screen doesn't return here.
								finish();
							} else if (loginResponse.getStatus() == 201) {
								Toast.makeText(LoginActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
							} else if (loginResponse.getStatus() == 202) {
								Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
							} else if (loginResponse.getStatus() == 501) {
								Toast.makeText(LoginActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onStart() {
							mLoadingDialog.show();
							mLoadingDialog.setText(R.string.login);
						}

						@Override
						public void onFailure(Object result) {
							mLoadingDialog.dismiss();
						}
					});
		}
	}
	
	@OnClick(R.id.clearPwd)
	protected void clearPwd(View v) {
		mEditPwd.setText("");
	}
	
	@OnClick(R.id.forgetPwdBtn)
	protected void forgotPwd(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("user", mEditPhone.getText().toString());
		bundle.putInt("time", 0);
		SysUtils.startBundleActivity(this, bundle, ForgotPwdActivity.class);
	}
	
	/**
	 * Checks the password validity.
	 */
	private boolean getPwdVerify() {
		boolean value = true;
		stringPwd = ((EditText) findViewById(R.id.editPwd)).getText()
				.toString();
		// Empty input is rejected before the format check in SysUtils.isValidPwd, each with its
		// own toast, and a false result stops login from sending anything.
		if (TextUtils.isEmpty(stringPwd)) {
			Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
			value = false;
		} else if (!SysUtils.isValidPwd(stringPwd)) {
			Toast.makeText(this, getString(R.string.pwd_valid), Toast.LENGTH_SHORT).show();
			value = false;
		}
		return value;
	}
}
