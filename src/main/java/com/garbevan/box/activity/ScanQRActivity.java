/*
 * Scans a QR code from the camera preview and runs the server flow that binds the scanned box to
 * the current user. onResume and the surface callbacks open the camera once a surface exists and
 * create a CaptureActivityHandler, which delivers decoded codes to handleDecode; onPause tears
 * both down again. handleDecode beeps, vibrates and sends the code to getVerifyBox. Status 200
 * leads through a contact picker and a naming popup to addBox, while status 201 leads through
 * requestAddBox and a naming popup to AddBoxByCodeActivity. Results from those screens come back
 * through onActivityResult, and error statuses and request failures call handleInvalidQR to show a
 * message and resume decoding.
 */
package com.garbevan.box.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.AddBoxResponse;
import com.garbevan.box.dto.response.RequestAddBoxResponse;
import com.garbevan.box.dto.response.VerifyBoxResponse;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;
import com.garbevan.box.zxing.camera.CameraManager;
import com.garbevan.box.zxing.decoding.CaptureActivityHandler;
import com.garbevan.box.zxing.decoding.FinishListener;
import com.garbevan.box.zxing.decoding.InactivityTimer;
import com.garbevan.box.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class ScanQRActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Null whenever the camera is closed: it is set in initCamera only after the driver opens and
	 * cleared in onPause, so each use checks for null first.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;

	/**
	 * True between surfaceCreated and surfaceDestroyed, so onResume can open the camera at once
	 * when the surface outlived a pause.
	 */
	private boolean hasSurface;
	/**
	 * Both are reset to null on each resume and passed as they are to the CaptureActivityHandler
	 * constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	/**
	 * Created once by initBeepSound and kept across resumes until onDestroy releases it. It stays
	 * null when the ringer was not normal at that point or the sound failed to load.
	 */
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private Context mContext;

    /**
     * IMEI of the last verified box, taken from the verify response on status 200 or 201 and sent
     * with addBox or to AddBoxByCodeActivity. mPhone is set only on status 201, so on a 200 path
     * it keeps any older value.
     */
    private String mIMEI = "";
    private String mPhone = "";

    /**
     * Filled by ViewUtils.inject in onCreate, which runs after setContentView so the views exist.
     */
    @ViewInject(R.id.findQR)
    Button findQRButton;
    @ViewInject(R.id.findqr_prompt_layout)
    LinearLayout linearLayoutPrompt;

	/**
	 * Beep volume for both channels as a fraction of the stream volume, and vibration length in
	 * milliseconds.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Request codes for startActivityForResult, matched against requestCode in onActivityResult.
	 */
	private static final int FILL_USER_INFO = 1;

    private static final int FILL_GUARDIAN_INFO = 2;

    private static final int FILL_VERIFICATION_CODE = 3;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_code);
        ViewUtils.inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mContext = this;
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		// Dispatches first on the result code and then on which request it answers; any other
		// result code is ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case FILL_USER_INFO:
				// Expects the returned Intent to carry a member bundle with phone and name; that
				// contact becomes the box user and the name popup opens.
				bundle = data.getBundleExtra("member");
				setNickName(bundle.getString("phone"), bundle.getString("name"));
				break;
			case FILL_VERIFICATION_CODE:
				// A verified add reloads through the listener, or opens MainActivity when none is
				// set, as the addBox success path does.
				if (TapcApp.getInstance().getLoadListener() != null) {
					TapcApp.getInstance().getLoadListener().reLoad();
				} else {
					SysUtils.startActivity(ScanQRActivity.this, MainActivity.class);
				}
				finish();
				break;
			case FILL_GUARDIAN_INFO:
				break;
			default:
				break;
			}
			break;
		case RESULT_CANCELED:
			switch (requestCode) {
			case FILL_USER_INFO:
				// Backing out of the contact picker or the code screen toasts a rescan prompt and
				// resumes decoding.
				handleInvalidQR(getString(R.string.again_scan));// 重新扫描
				break;
			case FILL_GUARDIAN_INFO:
				break;
			case FILL_VERIFICATION_CODE:
				handleInvalidQR(getString(R.string.again_scan));// 重新扫描
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, open the camera now; otherwise register for
		// surfaceCreated, which opens it once the surface is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// In silent or vibrate ringer mode the beep is turned off, while vibration is still
		// switched on below.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		inactivityTimer.onActivity();
		// Pushed on every resume and popped once in onDestroy.
		TapcApp.getInstance().pushActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Decoding is stopped before the camera driver closes, and clearing the field makes the
		// next initCamera build a new handler.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// A screen opened on top, such as the owner-code one, may take longer than the inactivity
		// delay, and the result it returns still needs this screen.
		inactivityTimer.shutdown();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
		TapcApp.getInstance().popActivity(this);
	}

	@OnClick(R.id.findQR) protected void findQR(View view) {
        // The prompt layout and the find button are shown one at a time, swapped here and back in
        // hidefindQR.
        linearLayoutPrompt.setVisibility(View.VISIBLE);
        findQRButton.setVisibility(View.GONE);
    }

    @OnClick(R.id.findqr_prompt_cancel) protected void hidefindQR(View view) {
        linearLayoutPrompt.setVisibility(View.GONE);
        findQRButton.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.img_back) protected void backOnclick(View view) {
        finish();
    }

    /**
     * Asks for a box name after a user was picked from contacts, then registers the box with
     * addBox. Decoding is paused while the popup is up, and Cancel resumes it with a rescan toast.
     * On OK the popup closes and decoding restarts before the name is checked, so an empty or
     * all-blank name only toasts a warning while scanning goes on. Status 200 reloads through the
     * load listener, or opens MainActivity when none is set, and finishes this screen; the other
     * handled statuses and failures toast and resume decoding.
     */
    public void setNickName(final String mobile, final String nickName) {

        if (handler != null) {
            handler.pausePreviewAndDecode();
        }
        // User record sent with addBox as a JSON string: the picked mobile and name, the sex fixed
        // to the male label and the portrait null.
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("name", nickName);
        map.put("sex", getString(R.string.user_sex_male));
        map.put("portrait", null);
        final JSONObject user = new JSONObject(map);

        LayoutInflater mLayoutInflater = LayoutInflater.from(ScanQRActivity.this);
        View popupView = mLayoutInflater.inflate(R.layout.name_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Touches outside this popup do not close it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation((View) findViewById(R.id.scan_code_main), Gravity.BOTTOM, 0, 0);

        final EditText editName = (EditText) popupView.findViewById(R.id.editName);
        editName.setHint(R.string.edit_add_hint);
        CharSequence text = editName.getText();
        // Places the cursor at the end of any text already in the name field.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
        TextView tvCancel = (TextView) popupView.findViewById(R.id.cancel_btn);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                handleInvalidQR(getString(R.string.again_scan));
            }
        });

        TextView tvOk = (TextView) popupView.findViewById(R.id.ok_btn);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (handler != null) {
                    handler.restartPreviewAndDecode();
                }
                if (TextUtils.isEmpty(editName.getText().toString()) || Utils.AllBlank(editName.getText().toString())) {
                    Toast.makeText(ScanQRActivity.this, getString(R.string.edit_nickname_warn),
                            Toast.LENGTH_SHORT).show();
                } else {
                    TapcApp.getInstance().getHttpClient().addBox(mIMEI, Utils.getUserName(ScanQRActivity.this),
                            user.toString(), editName.getText().toString(), null, null, new Callback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    AddBoxResponse response = (AddBoxResponse) result;
                                    if (response.getStatus() == 200) {
                                        if (TapcApp.getInstance().getLoadListener() != null) {
                                            TapcApp.getInstance().getLoadListener().reLoad();
                                        } else {
                                            SysUtils.startActivity(ScanQRActivity.this, MainActivity.class);
                                        }
                                        finish();
                                    } else if (response.getStatus() == 201) {
                                        handleInvalidQR(getString(R.string.warn_parameter));
                                    } else if (response.getStatus() == 202) {
                                        handleInvalidQR(getString(R.string.warn_parameter));
                                    } else if (response.getStatus() == 501) {
                                        handleInvalidQR(getString(R.string.server_error));
                                    }
                                }

                                @Override
                                public void onFailure(Object result) {
                                    handleInvalidQR(getString(R.string.server_error));
                                }
                            });
                }
            }
        });
    }

    /**
     * Name popup for the requestAddBox path. A valid name opens AddBoxByCodeActivity with the
     * name, the IMEI, the phone from the verify response and time 0 in an ADD bundle, and its
     * result comes back as FILL_VERIFICATION_CODE. Cancel, the empty-name check and the restart of
     * decoding work as in the other overload.
     */
    public void setNickName() {
        if (handler != null) {
            handler.pausePreviewAndDecode();
        }
        LayoutInflater mLayoutInflater = LayoutInflater.from(ScanQRActivity.this);
        View popupView = mLayoutInflater.inflate(R.layout.name_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation((View) findViewById(R.id.scan_code_main), Gravity.BOTTOM, 0, 0);

        final EditText editName = (EditText) popupView.findViewById(R.id.editName);
        editName.setHint(R.string.edit_add_hint);
        CharSequence text = editName.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
        TextView tvCancel = (TextView) popupView.findViewById(R.id.cancel_btn);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                handleInvalidQR(getString(R.string.again_scan));
            }
        });

        TextView tvOk = (TextView) popupView.findViewById(R.id.ok_btn);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (handler != null) {
                    handler.restartPreviewAndDecode();
                }
                if (TextUtils.isEmpty(editName.getText().toString()) || Utils.AllBlank(editName.getText().toString())) {
                    Toast.makeText(ScanQRActivity.this, getString(R.string.edit_nickname_warn),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ScanQRActivity.this, AddBoxByCodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", editName.getText().toString());
                    bundle.putString("imei", mIMEI);
                    bundle.putString("phone", mPhone);
                    bundle.putInt("time", 0);
                    intent.putExtra("ADD", bundle);
                    startActivityForResult(intent, FILL_VERIFICATION_CODE);
                }
            }
        });
    }

	/**
	 * 处理扫描结果
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Beeps and vibrates, then sends the decoded text with the user name to getVerifyBox. On
		// 200 the IMEI is kept and a contact picker opens. On 201 the IMEI and mobile are kept and
		// requestAddBox goes to that mobile, and its own 200 opens the name popup. Statuses 202 to
		// 204 and 501 toast their messages; any other status takes no action here.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
        String qrcode = result.getText();
		LogUtils.d("handleDecode " + qrcode);
		//verify box
		TapcApp.getInstance().getHttpClient().getVerifyBox(qrcode, Utils.getUserName(this), new Callback() {
			@Override public void onStart() {}

			@Override public void onSuccess(Object result) {
				VerifyBoxResponse response = (VerifyBoxResponse) result;
				if (response.getStatus() == 200) {
					mIMEI = response.getResponse().getIMEI();
					Intent intent = new Intent(ScanQRActivity.this, ImportContactsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("IMPORT", "SELECT_USER");
					bundle.putString("TITLE", getString(R.string.select_user));
					intent.putExtra("IMPORT_BUNDLE", bundle);
					startActivityForResult(intent, FILL_USER_INFO);
				} else if (response.getStatus() == 201) {
                    mIMEI = response.getResponse().getIMEI();
                    mPhone = response.getResponse().getMobile();
					TapcApp.getInstance().getHttpClient().requestAddBox(response.getResponse().getMobile(),
                            response.getResponse().getIMEI(), Utils.getUserName(ScanQRActivity.this), new Callback() {
								@Override public void onStart() {}

								@Override public void onSuccess(Object result) {
									RequestAddBoxResponse response = (RequestAddBoxResponse) result;
									if (response.getStatus() == 200) {
                                        setNickName();
                                    } else if (response.getStatus() == 201) {
										handleInvalidQR(getString(R.string.user_offline));
									} else if (response.getStatus() == 202) {
										handleInvalidQR(getString(R.string.warn_parameter));
									} else if (response.getStatus() == 501) {
										handleInvalidQR(getString(R.string.server_error));
									}
								}

								@Override public void onFailure(Object result) {
									handleInvalidQR(getString(R.string.server_error));
								}
							});
				} else if (response.getStatus() == 202) {
					handleInvalidQR(getString(R.string.box_valid));
				} else if (response.getStatus() == 203) {
					handleInvalidQR(getString(R.string.warn_parameter));
				} else if (response.getStatus() == 204) {
					handleInvalidQR(getString(R.string.box_repeat));
				} else if (response.getStatus() == 501) {
					handleInvalidQR(getString(R.string.server_error));
				}
			}

			@Override public void onFailure(Object result) {
				handleInvalidQR(getString(R.string.server_error));
			}
		});
	}

	/**
	 * Shared error path: it shows the message, then restarts preview and decoding if the camera
	 * handler is live, so scanning resumes without leaving the screen.
	 */
	@SuppressLint("ShowToast") public void handleInvalidQR(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		if (handler != null) {
			handler.restartPreviewAndDecode();
		}
	}

	/**
	 * Restarts scanning by launching a new instance of this screen and finishing the current one.
	 */
	void restartCamera() {
		SysUtils.startActivity(mContext, ScanQRActivity.class);
		finish();
	}

	/**
	 * An IOException or RuntimeException from opening the driver shows the camera error dialog and
	 * returns with handler still null. A handler is only built after a successful open, and only
	 * when none exists.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			displayFrameworkBugMessageAndExit();
			return;
		} catch (RuntimeException e) {
			displayFrameworkBugMessageAndExit();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	/**
	 * Shows a fixed warning dialog whose button and cancel both go to a FinishListener.
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告");
		builder.setMessage("抱歉，相机出现问题，您可能需要重启设备");
		builder.setPositiveButton("确定", new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is closed in onPause; this only makes the next onResume wait for a new
		// surface.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null while the camera is closed, between onPause and the next successful initCamera.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		// Builds the player at most once. If loading fails the field is set back to null, so the
		// beep is skipped while vibration still happens.
		if (playBeep && mediaPlayer == null) {
			// The beep plays on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				// Plays the beep resource from inside the package, using its start offset and
				// length.
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Rewinds after each play so the next start replays the beep from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
	};

	@Override
	public void onClick(View v) {
	}
}
