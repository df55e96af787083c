/*
 * Resets a password with an SMS code and then logs in with the new password. onCreate reads the
 * phone number and a count of elapsed seconds from the MESSAGE_BUNDLE extra, shows the phone in
 * the prompt and requests a code straight away. Each successful code request starts a
 * CodeCountTimer on the reacquire button. Modify_Login validates the code and password, calls
 * setPwdByCode and, only on status 200, chains into login, which stores the token and credentials
 * and opens MainActivity or AddBoxActivity. The shared field time links the bundle value, the
 * timer's length and its ticks.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.LoginResponse;
import com.garbevan.box.dto.response.RefreshVerifyCodeResponse;
import com.garbevan.box.dto.response.setPwdByCodeResponse;
import com.garbevan.box.entity.UserConfig;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;

public class ForgotPwdActivity extends Activity {
	@ViewInject(R.id.pwdEdit)
	private EditText mEditPwd;
	@ViewInject(R.id.clearPwd)
	private Button mButtonPwd;
	@ViewInject(R.id.prompt_text)
	private TextView mPrompt;
	@ViewInject(R.id.codeEdit)
	private EditText mEditCode;
	
	/**
	 * Phone number from the bundle, plus the code and password last read by getCodeVerify and
	 * getPwdVerify; the network callbacks use these fields rather than the edit texts.
	 */
	private String stringPhone = "";
	private String stringCode = "";
	private String stringPwd = "";
	
	/**
	 * Seconds already counted: onTick adds one per tick and onFinish resets it to 0, so it sets
	 * the length of the next timer that is built.
	 */
	private Integer time;
	
	private CodeCountTimer mTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		ViewUtils.inject(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		Bundle bundle = getIntent().getBundleExtra("MESSAGE_BUNDLE");
		
		// Seconds carried over from the previous screen; CodeCountTimer subtracts them from
		// TIME_COUNT, so a nonzero value shortens the first countdown.
		time = bundle.getInt("time");
		stringPhone = bundle.getString("user");
		
		mEditCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mEditCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		mEditPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button whenever the password has text and hides it when the
				// field is empty, whatever the focus.
				if(s.length() == 0) {
					mButtonPwd.setVisibility(View.GONE);
				}
				else {
					mButtonPwd.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mEditPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the clear button appears only if text is present; losing focus
				// always hides it.
				if(hasFocus) {
					if(!mEditPwd.getText().toString().isEmpty()) {
						mButtonPwd.setVisibility(View.VISIBLE);
					}
				}
				else {
					mButtonPwd.setVisibility(View.GONE);
				}
			}
		});
		
		mPrompt.setText(String.format(getString(R.string.code_send), stringPhone));
		
		// The first code request goes out as soon as the screen opens, without waiting for a tap
		// on reacquire.
		reacquire();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that its ticks no longer update the reacquire button after the
		// activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	@OnClick(R.id.clearPwd)
	protected void clearPwd(View view) {
		mEditPwd.setText("");
	}
	
	@OnClick(R.id.back)
	protected void back(View view) {
		this.finish();
	}
	
	@OnClick(R.id.reacquire)
	protected void reacquire(View view) {
		reacquire();
	}

	@OnClick(R.id.Modify_Login)
	protected void Modify_Login(View view) {
		// The && short-circuits, so the password is read and checked only when a code was entered,
		// and each tap shows at most one warning toast.
		if(getCodeVerify() && getPwdVerify()) {
			TapcApp.getInstance().getHttpClient().setPwdByCode(stringPhone, stringCode, stringPwd, new Callback() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onSuccess(Object response) {
					setPwdByCodeResponse setPwdByCodeResponse = (setPwdByCodeResponse)response;
					// Status 200 continues to login. Statuses 201 to 204 and 501 each map to one
					// toast, and any other status, or onFailure, shows nothing.
					if(setPwdByCodeResponse.getStatus() == 200) {
						// The reset succeeded, so the same phone and the new password are used to
						// log in, along with the channel id from Utils.
						TapcApp.getInstance().getHttpClient().login(stringPhone, stringPwd, Utils.getCHANNELID(ForgotPwdActivity.this), new Callback() {
							@Override
							public void onStart() {
							}
							
							@Override
							public void onSuccess(Object response) {
								LoginResponse loginResponse = (LoginResponse) response;
								if (loginResponse.getStatus() == 200) {
									UserConfig userConfig = loginResponse.getResponse();
									// Earlier token data is cleared before the new token, user
									// name and password are saved.
									Utils.clearTokenData(ForgotPwdActivity.this);
									Utils.setToken(ForgotPwdActivity.this, userConfig.getToken());
									Utils.setUserName(ForgotPwdActivity.this, stringPhone);
									Utils.setPwd(ForgotPwdActivity.this, stringPwd);
									// A box count above zero leads to MainActivity, otherwise to
									// AddBoxActivity; either way this screen finishes.
									if (Integer.valueOf(userConfig.getBoxcount()) > 0) {
										SysUtils.startActivity(ForgotPwdActivity.this, MainActivity.class);
									} 
									else {
										SysUtils.startActivity(ForgotPwdActivity.this, AddBoxActivity.class);
									}
									finish();
								} 
								else if (loginResponse.getStatus() == 201) {
									Toast.makeText(ForgotPwdActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
								} 
								else if (loginResponse.getStatus() == 202) {
									Toast.makeText(ForgotPwdActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
								} 
								else if (loginResponse.getStatus() == 501) {
									Toast.makeText(ForgotPwdActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
								}
							}
							
							@Override
							public void onFailure(Object response) {
							}
						});
					}
					else if (setPwdByCodeResponse.getStatus() == 201) {
						Toast.makeText(ForgotPwdActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
					} 
					else if (setPwdByCodeResponse.getStatus() == 202) {
						Toast.makeText(ForgotPwdActivity.this, getString(R.string.code_valid), Toast.LENGTH_SHORT).show();
					} 
					else if (setPwdByCodeResponse.getStatus() == 203) {
						Toast.makeText(ForgotPwdActivity.this, getString(R.string.phone_nofind), Toast.LENGTH_SHORT).show();
					}
					else if (setPwdByCodeResponse.getStatus() == 204) {
						Toast.makeText(ForgotPwdActivity.this, getString(R.string.code_timeout), Toast.LENGTH_SHORT).show();
					}
					else if (setPwdByCodeResponse.getStatus() == 501) {
						Toast.makeText(ForgotPwdActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(Object response) {
				}
			});
		}
	}
	
	/**
	 * Requests a new code for stringPhone. On status 200 a fresh timer counts down on the
	 * reacquire button and the code field is emptied; statuses 201, 204 and 501 show toasts
	 * instead.
	 */
	private void reacquire() {
		TapcApp.getInstance().getHttpClient().getVerifyCode(stringPhone, new Callback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object response) {
				RefreshVerifyCodeResponse refreshVerifyCodeResponse = (RefreshVerifyCodeResponse) response;
				if(refreshVerifyCodeResponse.getStatus() == 200) {
					// The timer length is read from time at this moment; with time 0 it runs the
					// full 120 s.
					mTimer = new CodeCountTimer((Button) findViewById(R.id.reacquire), R.string.getcode);
					mTimer.start();
					mEditCode.setText("");
				}
				else if (refreshVerifyCodeResponse.getStatus() == 201) {
					Toast.makeText(ForgotPwdActivity.this, getString(R.string.phone_empty), Toast.LENGTH_SHORT).show();
				} 
				else if (refreshVerifyCodeResponse.getStatus() == 204) {
					Toast.makeText(ForgotPwdActivity.this, getString(R.string.code_times_more), Toast.LENGTH_SHORT).show();
				}
				else if (refreshVerifyCodeResponse.getStatus() == 501) {
					Toast.makeText(ForgotPwdActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Object response) {
			}
		});
	}
	
	private boolean getCodeVerify() {
		boolean bVerify = true;
		
		stringCode = ((EditText) findViewById(R.id.codeEdit)).getText().toString();
		if (TextUtils.isEmpty(stringCode)) {
			Toast.makeText(this, getString(R.string.code_empty), Toast.LENGTH_SHORT).show();
			bVerify = false;
		}
		
		return bVerify;
	}

	private boolean getPwdVerify() {
		boolean bVerify = true;
		
		stringPwd = ((EditText) findViewById(R.id.pwdEdit)).getText().toString();
		if (TextUtils.isEmpty(stringPwd)) {
			Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
			bVerify = false;
		}
		else if (!SysUtils.isValidPwd(stringPwd)) {
			Toast.makeText(this, getString(R.string.pwd_valid), Toast.LENGTH_SHORT).show();
			bVerify = false;
		}
		
		return bVerify;
	}
	
	private class CodeCountTimer extends CountDownTimer { // 计时器
		public static final int TIME_COUNT = 120000;// 总时间，默认为120000ms即120s
		private final int normalColor = 0xFFF30008;// 正常状态下的颜色
		private final int timingColor = 0xFF969696;// 纯粹属性，无实际作用
		private Button btn;// 按钮
		private int endStrRid;// 当计时完毕时需要显示的文字资源ID
		
		public CodeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * 以总时间减去已计时间初始化，每秒计时一次
		 * 
		 * @param btn
		 *            触发该计时器的按钮
		 * @param endStrRid
		 *            计时完毕时按钮显示的文字资源ID
		 */
		public CodeCountTimer(Button btn, int endStrRid) {
			// Runs for TIME_COUNT minus time seconds and ticks every 1000 ms. With time 0
			// that is 120000 ms.
			super(TIME_COUNT - time * 1000, 1000);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Counts ticks: with time 30 from the bundle the timer runs 90000 ms, and time rises
			// by one on each tick from there.
			time++;
			btn.setEnabled(false);// 设置当前按钮为false
			// Whole seconds remaining, by integer division, so 89999 ms shows as 89s.
			btn.setText(millisUntilFinished / 1000 + "s");
		}
		
		@Override
		public void onFinish() {
			// Resetting to 0 makes the next timer run the full TIME_COUNT; the button then shows
			// endStrRid and is enabled again.
			time = 0;
			btn.setText(endStrRid);
			btn.setEnabled(true);
		}
	}
}
