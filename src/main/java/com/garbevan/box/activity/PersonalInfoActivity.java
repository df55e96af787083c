/*
 * Shows and edits the owner profile of a box identified by an IMEI: name, sex, a round portrait
 * and a QR code of the IMEI. The launcher passes the starting values in an "OWNER" bundle, and
 * every edit goes from a popup or picker to the app's HTTP client. Views and fields change only
 * when the response status is 200. The admin flag decides which edits are open: admins may change
 * sex and portrait and their saves go through modifyOwner, while other users can only rename,
 * through modifyBoxName. For the portrait, the image is picked or taken, then cropped, then
 * returned to onActivityResult, then uploaded as Base64. On leaving, by button or key, the result
 * carries the edited values only if mModify is set.
 */
package com.garbevan.box.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.text.Spannable;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.Portrait;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dialog.LoadingDialog;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.ModifyBoxNameResponse;
import com.garbevan.box.dto.response.ModifyOwnerResponse;
import com.garbevan.box.pickerview.ArrayWheelAdapter;
import com.garbevan.box.pickerview.WheelView;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class PersonalInfoActivity extends Activity {
	@ViewInject(R.id.user_name)
	private TextView mUsername;

	@ViewInject(R.id.user_sex)
	private TextView mUsersex;

	@ViewInject(R.id.user_portrait)
	private ImageView mUserportrait;

	@ViewInject(R.id.IMEIQR)
	private ImageView mIMEIQR;
	
	private String mIMEI;
	private String mName;
	private String mSex;
	private String mPortrait;
	/**
	 * Filled from the launcher's "ADMIN" entry; Bundle.getBoolean yields false when the key is
	 * absent, so missing data means the restricted mode.
	 */
	private boolean mAdmin = false;
	private LoadingDialog mLoadingDialog;
	
	/**
	 * Set once the server accepts a change, and early by the sex picker; backOnclick uses it to
	 * choose between returning the edited Bundle and an empty string.
	 */
	private boolean mModify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);

		ViewUtils.inject(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		mLoadingDialog = new LoadingDialog(this);

		// Precondition: the launching intent must carry an "OWNER" bundle, because its getters are
		// called without a null check.
		Bundle owner = this.getIntent().getBundleExtra("OWNER");
		mIMEI = owner.getString("IMEI");
		mName = owner.getString("NAME");
		mSex = owner.getString("SEX");
		mPortrait = owner.getString("PORTRAIT");
		mAdmin = owner.getBoolean("ADMIN");
		
		initOwner();

		// With no portrait path, no network load is started and the image view keeps whatever its
		// layout gives it.
		if (mPortrait != null) {
			initPortrait(mPortrait);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with the app-wide instance on every resume; onDestroy removes it
		// again.
		TapcApp.getInstance().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TapcApp.getInstance().popActivity(this);
	}
 
	/**
	 * The path is appended directly to URL_GEN_PORTRAIT to form the download address. The memory
	 * cache is off and the disk cache is on, so a reopened screen reads the file from disk rather
	 * than the network.
	 */
	private void initPortrait(String path) {
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(false);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.system_profile);
		bitmapUtils.display(mUserportrait,
				com.garbevan.box.dto.net.UrlConsts.URL_GEN_PORTRAIT + path,
				new BitmapLoadCallBack<View>() {

					@SuppressLint("NewApi") @Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
						LogUtils.e("onLoadFailed");
						// arg2 is the configured load-failure drawable (system_profile), shown as
						// the background.
						mUserportrait.setBackground(arg2);
					}

					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						LogUtils.e("onLoadCompleted");
						// The downloaded image is first cropped round and then scaled to the size
						// of the system_profile drawable, so a loaded portrait takes the same
						// space as the default image.
						arg2 = Portrait.toRoundBitmap(arg2);

						Bitmap tempBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.system_profile);
						arg2 = Portrait.zoomImg(arg2, tempBitmap.getWidth(),
								tempBitmap.getHeight());

						mUserportrait.setImageBitmap(arg2);
					}
				});
	}

	private void initOwner() {
		if (mName != null) {
			mUsername.setText(mName);
		}
		if (mSex != null) {
			mUsersex.setText(mSex);
		}
		// The QR image needs the view's real size, which is only known after layout, so it is
		// built inside a global-layout callback. That callback stays registered and runs again on
		// each later layout pass.
		ViewTreeObserver vto = mIMEIQR.getViewTreeObserver();  
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {    
		    public void onGlobalLayout() {  
		    	int width = mIMEIQR.getWidth();
		    	int height = mIMEIQR.getHeight();
		    	Utils.createImage(PersonalInfoActivity.this,
		    			mIMEIQR, mIMEI, width, height,
   	   	    		    	getResources().getDimensionPixelOffset(R.dimen.qr_magin));
		       }  
		});
	}
	
	/**
	 * Both values are sent as a whole. Callers pass the unchanged field next to the edited one,
	 * for example the current sex when only the name was edited.
	 */
	private void saveInfo(final String name, final String sex) {
		Map<String, String> user = new HashMap<String, String>();
		user.put("mobile", null);
		user.put("name", name);
		user.put("sex", sex);
		user.put("portrait", null);
		final JSONObject jsonObject = new JSONObject(user);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.warn_dialog, null);

		// Nothing is sent until the user presses ok in this warning dialog; cancel just closes it
		// and leaves all state unchanged.
		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		
		TextView textView = (TextView)dialog.getWindow().findViewById(R.id.content);
		textView.setText(R.string.saveinfo_exit_warn);
		
		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.getWindow().findViewById(R.id.ok).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Admins update the full owner record as JSON with no portrait; other users can
				// only rename the box, and the sex value is dropped in that case.
				if (mAdmin) {
					TapcApp.getInstance().getHttpClient().modifyOwner(
							Utils.getToken(PersonalInfoActivity.this), mIMEI, jsonObject.toString(), null, new Callback() {

								@Override
								public void onStart() {
									mLoadingDialog.show();
								}

								@Override
								public void onSuccess(Object object) {
									mLoadingDialog.dismiss();
									ModifyOwnerResponse ownerResponse = (ModifyOwnerResponse) object;
									if (ownerResponse.getStatus() == HttpStatus.SC_OK) {
										mUsersex.setText(sex);
										mUsername.setText(name);
										mName = name;
										mSex = sex;
										mModify = true;
										Toast.makeText(PersonalInfoActivity.this, getString(R.string.update_info_success), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(PersonalInfoActivity.this, getString(R.string.update_info_failure), Toast.LENGTH_SHORT).show();
									}
								}
								
								@Override
								public void onFailure(Object object) {
									// On a transport failure only the loading dialog is closed;
									// views, fields and mModify keep their old values and no toast
									// is shown.
									mLoadingDialog.dismiss();
								}
							});
				} else {
					TapcApp.getInstance().getHttpClient().modifyBoxName(
							Utils.getToken(PersonalInfoActivity.this), mIMEI, name, new Callback() {
								@Override
								public void onStart() {
									mLoadingDialog.show();
								}

								@Override
								public void onSuccess(Object object) {
									mLoadingDialog.dismiss();
									ModifyBoxNameResponse boxNameResponse = (ModifyBoxNameResponse) object;
									if (boxNameResponse.getStatus() == HttpStatus.SC_OK) {
										mUsername.setText(name);
										mName = name;
										mModify = true;
										Toast.makeText(PersonalInfoActivity.this, getString(R.string.update_nickname_success), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(PersonalInfoActivity.this, getString(R.string.update_nickname_failure), Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailure(Object object) {
									mLoadingDialog.dismiss();
								}
								
							
							});
				}
			}
		});
	}
	
	@OnClick({R.id.btn_back})
	protected void backOnclick(View view) {
		// The launching intent is reused as the result intent, so its other extras go back to the
		// caller together with the new "OWNER" value.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// These values are read from the views, which change only after the server returns SC_OK.
		bundle.putString("NAME", mUsername.getText().toString());
		bundle.putString("SEX", mUsersex.getText().toString());
		bundle.putString("PORTRAIT", mPortrait);
		// With no change, "OWNER" is an empty String rather than a Bundle, so the receiver must
		// tell the two cases apart by the extra's type.
		if (mModify) {
			intent.putExtra("OWNER", bundle);
		} else {
			intent.putExtra("OWNER", "");
		}
		PersonalInfoActivity.this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@OnClick({R.id.user_portrait})
	protected void portraitOnclick(View view) {
		// The dialog is anchored to the root layout; the chosen image comes back through
		// onActivityResult with request code 1 or 2.
		if (mAdmin) {
			Portrait.showSelectPortraitDialog(this, R.id.personl_info_main);
		} else {
			Toast.makeText(this, getString(R.string.no_right_owner_portrait), Toast.LENGTH_SHORT).show();
		}
	}
	
	@OnClick({R.id.user_name_relativelayout})
	protected void nameOnclick(View view) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View nameView = mLayoutInflater.inflate(R.layout.name_popwindow, null);
		// The popup covers the whole screen. Its transparent "blank" area acts as a
		// tap-outside-to-cancel target.
		final PopupWindow popupWindow = new PopupWindow(nameView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// These input settings let the soft keyboard open for the EditText and resize the popup,
		// so the field stays above the keyboard.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation((View) findViewById(R.id.personl_info_main), Gravity.BOTTOM, 0, 0);
		
		final EditText editName = (EditText)nameView.findViewById(R.id.editName);
		if (mName != null) {
			editName.setText(mName);
		}
		// Places the cursor after the prefilled name so typing appends to it.
		CharSequence text = editName.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		
		TextView cancle = (TextView)nameView.findViewById(R.id.cancel_btn);
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		
		RelativeLayout blank = (RelativeLayout)nameView.findViewById(R.id.blank);
		blank.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		
		TextView ok = (TextView)nameView.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// An empty name, or one equal to the current name, is not sent. Only the warning
				// toast is shown.
				if (!editName.getText().toString().isEmpty() && (!editName.getText().toString().equals(mName))) {
					// The current sex is sent unchanged together with the new name.
					saveInfo(editName.getText().toString(), mSex);
				} else {
					Toast.makeText(PersonalInfoActivity.this, getString(R.string.edit_nickname_warn), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@OnClick({R.id.user_sex_relativelayout})
	protected void sexOnclick(View view) {
		if (!mAdmin) {
			Toast.makeText(this, getString(R.string.no_right_owner_info), Toast.LENGTH_SHORT).show();
		} else {
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			View sexView = mLayoutInflater.inflate(R.layout.sex_popwindow, null);
			final PopupWindow popupWindow = new PopupWindow(sexView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation((View) findViewById(R.id.personl_info_main), Gravity.BOTTOM, 0, 0);
			
			final WheelView sex = (WheelView)sexView.findViewById(R.id.sex);
			// Wheel index 0 is female and index 1 is male, and getCurrentItem maps back through
			// this same list. Non-cyclic, so the wheel stops at either end.
			final ArrayList<String> sexArrayList = new ArrayList<String>();
			sexArrayList.add(getString(R.string.user_sex_female));
			sexArrayList.add(getString(R.string.user_sex_male));
			ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(sexArrayList);
			sex.setAdapter(arrayWheelAdapter);
			sex.setDigital(false);
			sex.setCyclic(false);
			
			TextView cancle = (TextView)sexView.findViewById(R.id.cancel_btn);
			cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
			
			RelativeLayout blank = (RelativeLayout)sexView.findViewById(R.id.blank);
			blank.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
			
			TextView ok = (TextView)sexView.findViewById(R.id.ok_btn);
			ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// The comparison is against the current sex.
					// mModify is set before the request, so back returns the Bundle even if the
					// confirm dialog is cancelled or the save fails.
					if (!sexArrayList.get(sex.getCurrentItem()).equals(mSex)) {
						mModify = true;
						// The name is read from the view, which holds the last name the server
						// accepted.
						saveInfo(mUsername.getText().toString(), sexArrayList.get(sex.getCurrentItem()));
					}
				}
			});
		}
	}
	
	@OnClick({R.id.qr_imei})
	protected void qrOnclick(View view) {
		// Opens the box-info screen and passes it the IMEI.
		SysUtils.startContentActivity(this, mIMEI, BoxInfoActivity.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// picked from gallery
			case 1:
				Portrait.startPhotoZoom(PersonalInfoActivity.this, data.getData(), R.drawable.system_profile);
				break;
			// taken with camera
			case 2:
				// The camera step is expected to have written face.jpg to the root of external
				// storage; that file is then passed to the crop step.
				File tempFile = new File(Environment.getExternalStorageDirectory(), "face.jpg");
				Portrait.startPhotoZoom(PersonalInfoActivity.this, Uri.fromFile(tempFile), R.drawable.system_profile);
				break;
			// cropped
			case 3:
				// Only the crop step may come back without data; in that case the portrait stays
				// as it is.
				if (data != null) {
					setImageToView(data);
				}
				break;
			}
		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void setImageToView(Intent data) {
		// The crop result carries the image as a Bitmap under the "data" extra; with no extras
		// nothing is uploaded.
		Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap photo = extras.getParcelable("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT adds line
			// breaks into the encoded text, and the text is sent as the portrait with a null info
			// JSON.
			photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bitmapByte = baos.toByteArray();
			final String bitmapBase64 = new String(Base64.encode(bitmapByte, Base64.DEFAULT));

			TapcApp.getInstance().getHttpClient().modifyOwner(
					Utils.getToken(PersonalInfoActivity.this), mIMEI, null, bitmapBase64, new Callback() {
						@Override
						public void onStart() {
							mLoadingDialog.show();
						}

						@Override
						public void onSuccess(Object object) {
							mLoadingDialog.dismiss();
							ModifyOwnerResponse ownerResponse = (ModifyOwnerResponse) object;
							if (ownerResponse.getStatus() == HttpStatus.SC_OK) {
								mModify = true;
								// The local bitmap is shown at once, rounded and scaled like a
								// downloaded portrait, without downloading it again.
								Bitmap tempBitmap = Portrait.toRoundBitmap(photo);

								Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.system_profile);
								tempBitmap = Portrait.zoomImg(tempBitmap, bmp.getWidth(), bmp.getHeight());
								mUserportrait.setImageBitmap(tempBitmap);
								// The response body becomes the new portrait path returned to the
								// caller by backOnclick.
								mPortrait = ownerResponse.getResponse();
								Toast.makeText(PersonalInfoActivity.this, getString(R.string.update_portrait_success),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PersonalInfoActivity.this, getString(R.string.update_portrait_failure),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Object object) {
							mLoadingDialog.dismiss();
						}
					});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is routed through backOnclick so the result is set before finishing;
		// returning true consumes the event, so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backOnclick(null);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
