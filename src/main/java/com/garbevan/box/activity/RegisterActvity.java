/*
 * Runs the sign-up screen for a phone number passed in through the launching intent, together with
 * how many seconds of the resend countdown have already passed. On open it asks the server for a
 * verification code, and on success a CodeCountTimer disables the resend button and shows the
 * seconds left. When the user taps register, the code and password are checked locally, the
 * register request is sent, and a status of 200 chains straight into a login with the same
 * credentials. After login, the token, user name and password are stored and the user moves on to
 * the main screen or the add-box screen. The field time is shared by the activity and the timer:
 * it sets the timer's length, grows by one on each tick, and is reset when the countdown ends.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.garbevan.box.dialog.LoadingDialog;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.LoginResponse;
import com.garbevan.box.dto.response.RefreshVerifyCodeResponse;
import com.garbevan.box.dto.response.RegisterResponse;
import com.garbevan.box.entity.UserConfig;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;

public class RegisterActvity extends Activity {

    private int randomCode = 0;

    /**
     * Filled from the bundle's "user" key; it is sent with the code request, the register call and
     * the login call, and saved as the user name.
     */
    private String stringPhone = "";
    /**
     * Filled by getCodeVerify and getPwdVerify just before the register request, so register reads
     * the field contents at tap time, not earlier.
     */
    private String stringCode = "";
    private String stringPwd = "";

    /**
     * Seconds of the countdown already used; it is read only when a CodeCountTimer is constructed,
     * for example 30 gives a 90 s countdown.
     */
    private Integer time;

    /**
     * Holds the timer from the latest successful code request; onDestroy cancels it so ticks stop
     * touching the button after the screen is gone.
     */
    private CodeCountTimer mTimer;

    @ViewInject(R.id.codeEdit)
    private EditText mEditCode;

    @ViewInject(R.id.pwdEdit)
    private EditText mEditPwd;

    @ViewInject(R.id.clearPwd)
    private Button mButtonPwd;

    @ViewInject(R.id.prompt_text)
    private TextView mPrompt;

    private LoadingDialog mLoadingDialog;

    /**
     * True while the countdown is ticking and false once it finishes.
     */
    private boolean codeValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ViewUtils.inject(this);
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 获取参数
        Intent intent = getIntent();
        // The caller must supply a MESSAGE_BUNDLE extra holding "user" and "time", because the
        // next two lines read from it directly.
        Bundle bundle = intent.getBundleExtra("MESSAGE_BUNDLE");
        stringPhone = bundle.getString("user");
        // Bundle.getInt returns 0 when the key is absent, which makes the first countdown the full
        // 120 s.
        time = bundle.getInt("time");
        mLoadingDialog = new LoadingDialog(this);
        // 添加监听器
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
                // Shows the clear button only while the password field holds text.
                if (s.length() == 0) {
                    mButtonPwd.setVisibility(View.GONE);
                } else {
                    mButtonPwd.setVisibility(View.VISIBLE);
                }
            }
        });
        mEditPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the button appears only if text is already present, and on
                // losing focus it is hidden, so it shows only for a focused, non-empty field.
                if (hasFocus) {
                    if (!mEditPwd.getText().toString().isEmpty()) {
                        mButtonPwd.setVisibility(View.VISIBLE);
                    }
                } else {
                    mButtonPwd.setVisibility(View.GONE);
                }
            }
        });
        // 提示验证码已发送到手机号
        mPrompt.setText(String.format(getString(R.string.code_send), stringPhone));
        // Sends a code request as soon as the screen opens; the countdown starts only after the
        // server answers 200.
        reacquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        time = 0;
    }

    @OnClick(R.id.clearPwd)
    protected void clearPwd(View v) {
        mEditPwd.setText("");
    }

    @OnClick(R.id.backBtn)
    protected void back(View v) {
        finish();
    }

    @OnClick(R.id.backBtn)
    protected void returns(View v) {
        finish();
    }

    @OnClick(R.id.reacquire)
    protected void reacquire(View v) {
        reacquire();
    }

    @OnClick(R.id.register)
    protected void register(View v) {
        // The && short-circuits, so the password is neither read nor checked when the code is
        // empty, and only one toast appears.
        if (getCodeVerify() && getPwdVerify()) {
            TapcApp.getInstance().getHttpClient().register(stringPhone, stringPwd, stringCode, new Callback() {

                @Override
                public void onSuccess(Object obj) {
                    RegisterResponse response = (RegisterResponse) obj;
                    // On any status other than 200 the dialog is closed here; on 200 it stays open
                    // and the login callbacks relabel it and close it.
                    if (response.getStatus() != 200) mLoadingDialog.dismiss();
                    if (response.getStatus() == 200) {
                        // Logs in with the phone and password just registered, plus the channel id
                        // from Utils.
                        TapcApp.getInstance().getHttpClient().login(stringPhone, stringPwd, Utils.getCHANNELID(RegisterActvity.this), new Callback() {

                            @Override
                            public void onSuccess(Object obj) {
                                mLoadingDialog.dismiss();
                                LoginResponse response = (LoginResponse) obj;
                                if (response.getStatus() == 200) {
                                    UserConfig data = response.getResponse();
                                    // Clears the previous token and user name before writing the
                                    // new ones.
                                    Utils.clearTokenData(RegisterActvity.this);
                                    Utils.clearUserNameData(RegisterActvity.this);
                                    Utils.setToken(RegisterActvity.this, data.getToken());
                                    Utils.setUserName(RegisterActvity.this, stringPhone);
                                    Utils.setPwd(RegisterActvity.this, stringPwd);
                                    // A box count above zero opens the main screen, and zero or
                                    // less opens the add-box screen; finish then removes the
                                    // register screen from the back stack.
                                    if (Integer.valueOf(data.getBoxcount()) > 0) {
                                        // 跳转主界面
                                        SysUtils.startActivity(RegisterActvity.this, MainActivity.class);
                                    } else {
                                        // 跳转添加盒子界面
                                        SysUtils.startActivity(RegisterActvity.this, AddBoxActivity.class);
                                    }
                                    finish();
                                } else if (response.getStatus() == 201) {
                                    // A login status other than 200, 201, 202 or 501 closes the
                                    // dialog without any message.
                                    Toast.makeText(RegisterActvity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
                                } else if (response.getStatus() == 202) {
                                    Toast.makeText(RegisterActvity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                                } else if (response.getStatus() == 501) {
                                    Toast.makeText(RegisterActvity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onStart() {
                                // Reuses the dialog already shown by the register request and only
                                // changes its text.
                                mLoadingDialog.setText(R.string.login);
                            }

                            @Override
                            public void onFailure(Object obj) {
                                // A network failure during login closes the dialog and shows no
                                // message.
                                mLoadingDialog.dismiss();
                            }
                        });
                    } else if (response.getStatus() == 201) {
                        // A register status outside 200 and 201 to 204 or 501 shows nothing beyond
                        // the dialog being dismissed.
                        Toast.makeText(RegisterActvity.this, getString(R.string.register_parameter), Toast.LENGTH_SHORT).show();
                    } else if (response.getStatus() == 202) {
                        Toast.makeText(RegisterActvity.this, getString(R.string.code_error), Toast.LENGTH_SHORT).show();
                    } else if (response.getStatus() == 203) {
                        Toast.makeText(RegisterActvity.this, getString(R.string.phone_repeat), Toast.LENGTH_SHORT).show();
                    } else if (response.getStatus() == 204) {
                        Toast.makeText(RegisterActvity.this, getString(R.string.code_timeout), Toast.LENGTH_SHORT).show();
                    } else if (response.getStatus() == 501) {
                        Toast.makeText(RegisterActvity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    // The dialog is shown here and dismissed in onSuccess or onFailure.
                    mLoadingDialog.show();
                    mLoadingDialog.setText(R.string.register);
                }

                @Override
                public void onFailure(Object obj) {
                    // A failed register request closes the dialog without a message.
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    // 重新获取验证码（120秒内）
    private void reacquire() {
        TapcApp.getInstance().getHttpClient().getVerifyCode(stringPhone, new Callback() {
            @Override
            public void onSuccess(Object obj) {
                RefreshVerifyCodeResponse response = (RefreshVerifyCodeResponse) obj;
                if (response.getStatus() == 200) {
                    // The new timer's length comes from time as it stands now, which onFinish has
                    // reset to 0 after any earlier countdown.
                    mTimer = new CodeCountTimer((Button) findViewById(R.id.reacquire), R.string.getcode);
                    mTimer.start();
                    // Clears any code typed earlier, since a new code has just been sent.
                    mEditCode.setText("");
                } else if (response.getStatus() == 201) {
                    // 手机号为空
                    Toast.makeText(RegisterActvity.this, getString(R.string.phone_empty), Toast.LENGTH_SHORT).show();
                } else if (response.getStatus() == 204) {
                    // 获取验证码次数过多
                    Toast.makeText(RegisterActvity.this, getString(R.string.code_times_more), Toast.LENGTH_SHORT).show();
                } else if (response.getStatus() == 501) {
                    Toast.makeText(RegisterActvity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            // A code request shows no progress and no failure message; only the status toasts in
            // onSuccess give feedback.
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Object obj) {

            }
        });
    }

    // 获取验证码
    private boolean getCodeVerify() {
        // Reads the same view as mEditCode and keeps the raw text without trimming, so a code of
        // only spaces passes this check.
        EditText editCode = (EditText) findViewById(R.id.codeEdit);
        stringCode = editCode.getText().toString();
        // 验证码是否为空
        if (TextUtils.isEmpty(stringCode)) {
            Toast.makeText(this, getString(R.string.code_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 获取密码
    private boolean getPwdVerify() {
        EditText editPwd = (EditText) findViewById(R.id.pwdEdit);
        // Stored untrimmed; this exact string is both registered and saved locally after login.
        stringPwd = editPwd.getText().toString();
        // 密码是否为空
        if (TextUtils.isEmpty(stringPwd)) {
            Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        // 密码是否符合规则
        if (!SysUtils.isValidPwd(stringPwd)) {
            Toast.makeText(this, getString(R.string.pwd_valid), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * An inner class, so it reads and writes the activity's time and codeValid directly.
     */
    private class CodeCountTimer extends CountDownTimer {
        // 倒计时总时间，默认为120秒
        public static final int TIME_COUNT = 120000;
        // 倒计时结束后显示的内容
        private int endStrRid;
        private final int normalColor = 0xFFF30008;
        private final int timingColor = 0xFF969696;
        private Button btn;

        /**
         * 参数 millisInFuture 倒计时总时间（如60S，120s等） 参数 countDownInterval 渐变时间（每次倒计1s）
         */
        public CodeCountTimer(long millisInFuture, long countDownInterval) {
            // This constructor leaves btn null and endStrRid at 0, so onTick and onFinish need the
            // other constructor.
            super(millisInFuture, countDownInterval);
        }

        public CodeCountTimer(Button btn, int endStrRId) {
            // Runs 120000 ms minus the elapsed seconds, ticking once per second. With time = 0 the
            // button counts down the full 120 s.
            super(TIME_COUNT - time * 1000, 1000);
            this.btn = btn;
            this.endStrRid = endStrRId;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            codeValid = true;
            // Counts ticks so time follows the elapsed seconds; after 30 ticks time is 30, and a
            // timer built then would run 90 s.
            time++;
            btn.setEnabled(false);
            // Integer division drops the fraction, so 119500 ms left shows as "119s".
            btn.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Resetting to 0 gives the next code request a full 120 s countdown, and re-enabling
            // the button with its end label allows a new request.
            time = 0;
            codeValid = false;
            btn.setText(endStrRid);
            btn.setEnabled(true);
        }
    }

}
