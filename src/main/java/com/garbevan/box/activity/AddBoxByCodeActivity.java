/*
 * Second step of adding a box. The caller passes, in a bundle under "ADD", the box's name, its
 * IMEI, the administrator's phone and how many seconds of the code countdown have already passed.
 * A two-minute CodeCountTimer on the reacquire button starts at once, shortened by those seconds,
 * and keeps the button disabled until it ends. The user can ask the server to send a fresh code,
 * which restarts the countdown, or submit the typed code. A status of 200 on submit returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.garbevan.box.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.garbevan.box.dto.response.AddBoxResponse;
import com.garbevan.box.dto.response.RequestAddBoxResponse;
import com.garbevan.box.utils.Utils;

public class AddBoxByCodeActivity extends Activity {
	@ViewInject(R.id.codeEdit)
	EditText mEditCode;
	@ViewInject(R.id.prompt_text)
	TextView mPromptText;
	/**
	 * Code last read from the input by getCodeVerify; add sends this value.
	 */
	private String stringCode;
	/**
	 * Seconds of the current countdown already spent. CodeCountTimer reads it when it is built and
	 * updates it on each tick and on finish.
	 */
	private Integer time;
	private CodeCountTimer mTimer;
	private String name;
	private String imei;
	private String phone;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addboxbycode);
		ViewUtils.inject(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("ADD");
		name = bundle.getString("name");
		imei = bundle.getString("imei");
		phone = bundle.getString("phone");
		// getInt gives 0 when "time" is absent, so the countdown then runs the full 120 s.
		time = bundle.getInt("time");
		mPromptText.setText(String.format(getString(R.string.add_box_admin), bundle.getString("phone")));
		reacquire();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TapcApp.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mTimer is assigned in onCreate. Cancelling it stops further ticks from writing to the
		// button after the screen is gone.
		mTimer.cancel();
		TapcApp.getInstance().popActivity(this);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.back)
	protected void back(View view) {
		finish();
	}

	/**
	 * 重新获取
	 * 
	 * @param view
	 */
	@OnClick(R.id.reacquire)
	protected void reacquire(View view) {
		// Asks the server to send a new code for this box, using the administrator's phone, the
		// IMEI and the signed-in user name. Only status 200 restarts the countdown. The button is
		// disabled while a countdown runs, so this normally fires after onFinish has set time to
		// 0, and the new countdown then lasts the full 120 s.
		TapcApp.getInstance().getHttpClient()
				.requestAddBox(phone, imei, Utils.getUserName(this), new Callback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Object response) {
					}

					@Override
					public void onSuccess(Object response) {
						RequestAddBoxResponse resp = (RequestAddBoxResponse) response;
						if (resp.getStatus() == 200) {
							reacquire();
						} else if (resp.getStatus() == 201) {
							Toast.makeText(AddBoxByCodeActivity.this, getString(R.string.user_offline),
									Toast.LENGTH_SHORT).show();
						} else if (resp.getStatus() == 202) {
							Toast.makeText(AddBoxByCodeActivity.this, getString(R.string.warn_parameter),
									Toast.LENGTH_SHORT).show();
						} else if (resp.getStatus() == 501) {
							Toast.makeText(AddBoxByCodeActivity.this, getString(R.string.server_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 添加
	 * 
	 * @param view
	 */
	@OnClick(R.id.add_button)
	protected void add(View view) {
		if (getCodeVerify()) {
			TapcApp.getInstance().getHttpClient().addBox(imei, Utils.getUserName(AddBoxByCodeActivity.this), null, name,
					null, stringCode, new Callback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(Object response) {
						}

						@Override
						public void onSuccess(Object response) {
							AddBoxResponse resp = (AddBoxResponse) response;
							if (resp.getStatus() == 200) {
								Intent intent = getIntent();
								setResult(RESULT_OK, intent);
								finish();
							} else if (resp.getStatus() == 202) {
								// Each error status below clears the typed code so the user enters
								// it again; a network failure leaves the typed code in place.
								mEditCode.setText("");
								Toast.makeText(AddBoxByCodeActivity.this, getString(R.string.warn_parameter),
										Toast.LENGTH_SHORT).show();
							} else if (resp.getStatus() == 203) {
								mEditCode.setText("");
								Toast.makeText(AddBoxByCodeActivity.this, getString(R.string.code_null),
										Toast.LENGTH_SHORT).show();
							} else if (resp.getStatus() == 204) {
								mEditCode.setText("");
								Toast.makeText(AddBoxByCodeActivity.this, getString(R.string.code_valid),
										Toast.LENGTH_SHORT).show();
							} else if (resp.getStatus() == 205) {
								mEditCode.setText("");
								Toast.makeText(AddBoxByCodeActivity.this, getString(R.string.code_timeout),
										Toast.LENGTH_SHORT).show();
							} else if (resp.getStatus() == 501) {
								mEditCode.setText("");
								Toast.makeText(AddBoxByCodeActivity.this, getString(R.string.server_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	private void reacquire() {
		// Replaces mTimer with a new timer on each call, and the new timer reads time when it is
		// constructed.
		mTimer = new CodeCountTimer((Button) findViewById(R.id.reacquire), R.string.getcode);
		mTimer.start();
	}

	/**
	 * 验证添加框内是否有识别码
	 */
	private boolean getCodeVerify() {
		// Reads the input into stringCode as a side effect, so add must call this before it uses
		// stringCode.
		boolean result = true;
		EditText mCode = (EditText) findViewById(R.id.codeEdit);
		stringCode = mCode.getText().toString();
		// 判断是否输入识别码
		if (TextUtils.isEmpty(stringCode)) {
			result = false;
			Toast.makeText(this, getString(R.string.code_empty), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	private class CodeCountTimer extends CountDownTimer {

		private Button btn;
		private int endStrRid;
		/**
		 * Full countdown length in milliseconds, two minutes.
		 */
		public static final int TIME_COUNT = 120000;

		public CodeCountTimer(Button btn, int endStrRid) {
			// The countdown is 120000 ms minus time seconds, ticking every second. For example,
			// time 5 gives 115000 ms. onTick adds 1 to time per tick and onFinish resets it to 0.
			super(TIME_COUNT - time * 1000, 1000);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}

		/**
		 * Leaves btn and endStrRid unset; only the (Button, int) constructor is used here.
		 */
		public CodeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		// 计时过程
		public void onTick(long l) {
			// 防止计时过程中重复点击
			time++;
			btn.setEnabled(false);
			// Shows whole seconds remaining; for example, 59400 ms left gives "59s".
			btn.setText(l / 1000 + "s");
		}

		@Override
		// 计时完毕的方法
		public void onFinish() {
			// 重新给Button设置文字
			time = 0;
			// endStrRid is a string resource id, so the label returns to the text passed in by
			// reacquire().
			btn.setText(endStrRid);
			// 设置可点击
			btn.setEnabled(true);
		}
	}
}
