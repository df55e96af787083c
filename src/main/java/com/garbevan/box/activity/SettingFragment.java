/*
 * Shows the settings screen for the box selected in MainActivity: the owner's name, phone and
 * round portrait, badges for unread messages and MCU updates, and buttons that open other
 * activities or call the HTTP client. The fragment reads and changes MainActivity's shared
 * mBoxInfo and mBoxInfos, and owner edits are written to both so they match. Admin rights come
 * from an asynchronous verify call in initView and are kept in the static mAdmin, which gates
 * portrait editing and is passed to the configuration and personal-info screens. onAttach must set
 * mMainActivity before onCreateView runs, and onResume and onStop toggle mStop so push messages
 * either open MessagesActivity at once or wait for the next resume.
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
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garbevan.box.AutoUpdate;
import com.garbevan.box.Portrait;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.db.ChatMessage;
import com.garbevan.box.db.MessageDB;
import com.garbevan.box.dialog.LoadingDialog;
import com.garbevan.box.dto.MCURemoteDTO;
import com.garbevan.box.dto.RemoteDTO;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.DeleteBoxResponse;
import com.garbevan.box.dto.response.GetShareWebSiteResponse;
import com.garbevan.box.dto.response.LogoutResponse;
import com.garbevan.box.dto.response.MCURemotionResponse;
import com.garbevan.box.dto.response.ModifyOwnerResponse;
import com.garbevan.box.dto.response.RemotionResponse;
import com.garbevan.box.dto.response.VerifyAdminResponse;
import com.garbevan.box.entity.BoxInfo;
import com.garbevan.box.entity.Owner;
import com.garbevan.box.listener.UpdateListener;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;
import com.garbevan.box.widget.BadgeView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class SettingFragment extends Fragment {
	private static final int CONTACTS_REQUEST_CODE = 0;
	/**
	 * Message code that mRunnable sends to mHandler so the portrait is redrawn by the handler.
	 */
	private static final int PORTRAIT_SHOW = 1;
	/**
	 * Request code for PersonalInfoActivity; onActivityResult matches it to read back the edited
	 * owner bundle, apart from codes 1, 2 and 3, which it uses for the portrait steps.
	 */
	private static final int RESULT_REQUEST_INFO_CODE = 4;

	/**
	 * Set in onAttach; every other method uses it without a null check, so none of them may run
	 * before attach.
	 */
	private MainActivity mMainActivity;

	/**
	 * Created and registered in onCreateView; the share button uses it to send the web page
	 * request.
	 */
	private IWXAPI api;

	/**
	 * Shared by every request here: each callback shows it in onStart and dismisses it in
	 * onSuccess and onFailure.
	 */
	private LoadingDialog mLoadingDialog;

	@ViewInject(R.id.user_portrait)
	private ImageView mUserportrait;
	@ViewInject(R.id.name)
	private TextView mName;
	@ViewInject(R.id.phone_number)
	private TextView mPhone;
	@ViewInject(R.id.messages)
	private TextView mMessages;
	@ViewInject(R.id.mcu_version)
	private LinearLayout mMCUVerison;

	/**
	 * Badge on the messages row; onResume sets it to the unread count and hides it at zero.
	 */
	private BadgeView mBadgeView;
	/**
	 * Badge on the MCU version row; GetMCUVersionThread's callback shows "New" on it or hides it.
	 */
	private BadgeView mBadgeMCUView;

	/**
	 * Static, so every instance of this fragment shares one value. It is reset to false in
	 * onCreateView and on a box switch, and set true only when the verify-admin reply has status
	 * 200. Until that reply arrives the user counts as non-admin.
	 */
	public static boolean mAdmin = false;

	/**
	 * True between onStop and the next onResume; message() reads it to decide whether it may start
	 * an activity now.
	 */
	private boolean mStop = false;

	/**
	 * A non-null value means the message list should open on the next onResume. It is seeded from
	 * the MESSAGE argument and set by message() while the fragment is stopped.
	 */
	private String mMessage;

	/**
	 * Registered with TapcApp on every onResume. Only message() acts here; the other callbacks are
	 * empty.
	 */
	UpdateListener mUpdateListener = new UpdateListener() {

		@Override
		public void reLogin() {
		}

		@Override
		public void reLoad() {
		}

		@Override
		public void reFresh(final String IMEI) {
		}

		@Override
		public void motor(int status, String IMEI) {

		}

		@Override
		public void message(String IMEI) {
			// If the push names another box, MainActivity's selection switches to the matching
			// entry in mBoxInfos and the view is redrawn; an IMEI with no match leaves the
			// selection as it was.
			if (!mMainActivity.mBoxInfo.getIMEI_id().equals(IMEI)) {
				for (BoxInfo boxInfo : mMainActivity.mBoxInfos) {
					if (boxInfo.getIMEI_id().equals(IMEI)) {
						mMainActivity.mBoxInfo = boxInfo;
						// The previous box's admin grant does not carry over to this one.
						mAdmin = false;
						initView();
					}
				}
			}
			// While stopped, storing any non-null string makes the next onResume call
			// messagesOnclick in place of starting the activity now.
			if (!mStop) {
				SysUtils.startActivity(mMainActivity, MessagesActivity.class);
			} else {
				mMessage = "message";
			}
		}
	};

	/**
	 * Handles PORTRAIT_SHOW by reloading the owner's portrait, but only while the fragment is
	 * added and a box is selected.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PORTRAIT_SHOW:
				if (isAdded()) {
					if (mMainActivity.mBoxInfo != null) {
						Owner owner = mMainActivity.mBoxInfo.getOwner();
						if (owner.getPortrait() != null) {
							initPortrait(owner.getPortrait());
						}
					}
					// Removes any still-queued mRunnable posts so the redraw is not repeated.
					mHandler.removeCallbacks(mRunnable);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Only forwards PORTRAIT_SHOW to mHandler, so the portrait work runs in handleMessage.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			LogUtils.e("mRunnable");
			mHandler.sendEmptyMessage(PORTRAIT_SHOW);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.setting_fragment, container,
				false);

		// Injection must come before initView, which writes to mName, mPhone and the portrait
		// view.
		ViewUtils.inject(this, rootView);

		// Reset so a new view never keeps an earlier admin grant; initView's verify call may set
		// it again.
		mAdmin = false;

		api = WXAPIFactory.createWXAPI(mMainActivity, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");

		// The dialog and the API must exist before initView and before any click, because their
		// callbacks use them.
		mLoadingDialog = new LoadingDialog(mMainActivity);
		initView();

		// These badges wrap the messages and MCU version rows; onResume and GetMCUVersionThread
		// fill in their text later.
		mBadgeView = new BadgeView(mMainActivity, mMessages);
		mBadgeMCUView = new BadgeView(mMainActivity, mMCUVerison);
		// getArguments() must not be null. A MESSAGE value makes the first onResume open the
		// message list.
		mMessage = getArguments().getString("MESSAGE");
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the host must be MainActivity; any other host throws ClassCastException
		// here.
		mMainActivity = (MainActivity) activity;
	}

	/**
	 * Does nothing when no box is selected. The box name wins over the owner name: owner "Li" with
	 * box name "Kitchen" shows "Kitchen" through the box_name format. Each call also starts a new
	 * admin check for the selected box.
	 */
	private void initView() {
		if (mMainActivity.mBoxInfo != null) {
			Owner owner = mMainActivity.mBoxInfo.getOwner();
			String name = owner.getName();
			String phone = owner.getMobile();
			if (mMainActivity.mBoxInfo.getName() != null) {
				name = mMainActivity.mBoxInfo.getName();
			}

			if (owner.getPortrait() != null) {
				initPortrait(owner.getPortrait());
			}

			mName.setText(String.format(getString(R.string.box_name), name));
			mPhone.setText(phone);

			// Asynchronous: mAdmin stays false until a status 200 reply arrives; a failure or any
			// other status leaves it unchanged.
			TapcApp.getInstance()
					.getHttpClient()
					.getVerifyAdmin(Utils.getToken(mMainActivity),
							mMainActivity.mBoxInfo.getIMEI_id(),
							new Callback() {
								@Override
								public void onSuccess(Object t) {
									VerifyAdminResponse adminResponse = ((VerifyAdminResponse) t);
									if (adminResponse.getStatus() == 200) {
										mAdmin = true;
									}
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onFailure(Object t) {
								}
							});

		}
	}

	/**
	 * Loads URL_GEN_PORTRAIT plus the portrait name into mUserportrait with the disk cache on and
	 * the memory cache off. Callers clear the disk entry for the old URL before pointing the owner
	 * at a new portrait. On success the bitmap is made round and scaled; on failure the view
	 * background becomes the drawable passed to onLoadFailed.
	 */
	private void initPortrait(String portrait) {
		BitmapUtils bitmapUtils = new BitmapUtils(mMainActivity);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(false);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.system_profile);
		bitmapUtils.display(mUserportrait, com.garbevan.box.dto.net.UrlConsts.URL_GEN_PORTRAIT + portrait,
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap,
							BitmapDisplayConfig bitmapDisplayConfig,
							BitmapLoadFrom from) {
						LogUtils.e("onLoadCompleted");
						// The portrait can arrive after the fragment is replaced and detached.
						if (!isAdded()) {
							return;
						}
						bitmap = Portrait.toRoundBitmap(bitmap);

						// Scaling to the default drawable's width and height keeps a loaded
						// portrait the same size as the placeholder.
						Bitmap mDefaultBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.system_profile);
						bitmap = Portrait.zoomImg(bitmap,
								mDefaultBitmap.getWidth(),
								mDefaultBitmap.getHeight());
						mUserportrait.setImageBitmap(bitmap);
					}

					@SuppressLint("NewApi")
					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						LogUtils.e("onLoadFailed");
						mUserportrait.setBackground(drawable);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared first so a push that arrives while this screen is visible opens MessagesActivity
		// at once.
		mStop = false;
		// The pending request is cleared before it is acted on, so it fires only once.
		if (mMessage != null) {
			mMessage = null;
			messagesOnclick(null);
		}
		// Registered on every resume so push messages reach this fragment's listener.
		TapcApp.getInstance().setUpdateListener(mUpdateListener);
		// Counting needs a logged-in user name. For example, 5 stored messages with 2 unread show
		// "2", and 0 unread shows and then hides the badge.
		if ((mBadgeView != null) && (Utils.getUserName(mMainActivity) != null)) {
			int size = 0;
			MessageDB messageDB = new MessageDB(mMainActivity);
			List<ChatMessage> chatMessages = messageDB.findAll(Utils
					.getUserName(mMainActivity));
			// findAll has returned the full list before the database is closed, so the loop below
			// needs no open database.
			messageDB.close();
			for (ChatMessage message : chatMessages) {
				if (!message.isReaded()) {
					size++;
				}
			}
			mBadgeView.setText(String.valueOf(size));
			mBadgeView.show();
			if (size == 0) {
				mBadgeView.hide();
			}
		}
		// A new thread on each resume; it only starts the request, and the HTTP callback updates
		// mBadgeMCUView.
		GetMCUVersionThread mGetMCUVersionThread = new GetMCUVersionThread();
		mGetMCUVersionThread.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// From here on, message() stores navigation for later in place of starting it.
		mStop = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result is ignored for every request code.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// Codes 1 and 2 both go on to Portrait.startPhotoZoom: 1 with the returned content
			// Uri, 2 with face.jpg in external storage. Code 3 receives the zoom result.
			case 1:
				Portrait.startPhotoZoom(this, data.getData(),
						R.drawable.system_profile);
				break;

			case 2:
				File tempFile = new File(
						Environment.getExternalStorageDirectory(), "face.jpg");
				Portrait.startPhotoZoom(this, Uri.fromFile(tempFile),
						R.drawable.system_profile);
				break;

			case 3:
				// With no result intent the upload in setImageToView is skipped.
				if (data != null) {
					setImageToView(data);
				}
				break;

			case RESULT_REQUEST_INFO_CODE:
				if (data != null) {
					Bundle bundle = data.getBundleExtra("OWNER");
					if (bundle != null) {
						// The disk entry for the old portrait URL is cleared before the owner's
						// fields are overwritten, because that URL is built from the old value.
						final Owner owner = mMainActivity.mBoxInfo.getOwner();
						BitmapUtils bitmapUtils = new BitmapUtils(mMainActivity);
						bitmapUtils.clearDiskCache(com.garbevan.box.dto.net.UrlConsts.URL_GEN_PORTRAIT
								+ owner.getPortrait());
						owner.setName(bundle.getString("NAME"));
						owner.setSex(bundle.getString("SEX"));
						owner.setPortrait(bundle.getString("PORTRAIT"));
						// refresh updates the name label and may reload the portrait.
						// reloadBoxInfo then writes the owner and name into mBoxInfo and the
						// matching mBoxInfos entry.
						refresh(bundle.getString("PORTRAIT"), owner.getName());
						this.reloadBoxInfo(owner, owner.getName());
					}
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.family) // 家庭成员列表
	protected void familyOnclick(View view) {
		Bundle bundle = new Bundle();
		// Assumes a box is selected; mBoxInfo is read without a null check.
		bundle.putString("IMEI", mMainActivity.mBoxInfo.getIMEI_id());
		SysUtils.startBundleActivity(mMainActivity, bundle,
				FamilyMembersActivity.class);
	}

	@OnClick(R.id.messages) // 消息
	protected void messagesOnclick(View view) {
		SysUtils.startActivity(mMainActivity, MessagesActivity.class);
	}

	@OnClick(R.id.configuration) // 配置按钮
	protected void configurationOnclick(View view) {
		Bundle bundle = new Bundle();
		// Passes the box's four time strings, its grid number and the current admin flag; if the
		// verify reply has not arrived yet, ADMIN is false.
		bundle.putString("IMEI", mMainActivity.mBoxInfo.getIMEI_id());
		bundle.putString("TIME1", mMainActivity.mBoxInfo.getTime1());
		bundle.putString("TIME2", mMainActivity.mBoxInfo.getTime2());
		bundle.putString("TIME3", mMainActivity.mBoxInfo.getTime3());
		bundle.putString("TIME4", mMainActivity.mBoxInfo.getTime4());
		bundle.putString("NUM", mMainActivity.mBoxInfo.getGrid_num());
		bundle.putBoolean("ADMIN", mAdmin);
		SysUtils.startBundleActivity(mMainActivity, bundle,
				ConfigurationActivity.class);
	}

	// 问题反馈
	@OnClick(R.id.setting_feedback)
	protected void settingFeedbackOnclick(View view) {
		SysUtils.startActivity(mMainActivity, FeedbackActivity.class);
	}

	@OnClick(R.id.setting_qrcode) // 二维码
	protected void qrcodeOnclick(View view) {
		SysUtils.startActivity(mMainActivity, ORActivity.class);
	}

	@OnClick(R.id.setting_user) // 个人
	protected void settingUserOnclick(View view) {
		// Same name rule as initView: the box name wins over the owner name. The edited values
		// come back in onActivityResult under RESULT_REQUEST_INFO_CODE.
		Owner owner = mMainActivity.mBoxInfo.getOwner();
		String name = owner.getName();
		String sex = owner.getSex();
		String portrait = owner.getPortrait();
		if (mMainActivity.mBoxInfo.getName() != null) {
			name = mMainActivity.mBoxInfo.getName();
		}
		Intent myIntent = new Intent(mMainActivity,
				PersonalInfoActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("IMEI", mMainActivity.mBoxInfo.getIMEI_id());
		bundle.putString("NAME", name);
		bundle.putString("SEX", sex);
		bundle.putString("PORTRAIT", portrait);
		bundle.putBoolean("ADMIN", mAdmin);

		myIntent.putExtra("OWNER", bundle);
		startActivityForResult(myIntent, RESULT_REQUEST_INFO_CODE);
	}

	@OnClick(R.id.unsubscribe) // 删除盒子
	protected void unsubscribeOnclick(View view) {
		View outerView = LayoutInflater.from(mMainActivity).inflate(
				R.layout.warn_dialog, null);
		// The dialog is shown first and its window content is set afterwards; the cancel and ok
		// views are then looked up in that window.
		final Dialog dialog = new Dialog(mMainActivity, R.style.CommonDialog);
		dialog.show();
		dialog.getWindow().setContentView(outerView);

		((TextView) dialog.getWindow().findViewById(R.id.content))
				.setText(getResources().getString(R.string.unsubscribe_warn));

		dialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						dialog.dismiss();
					}
				});
		dialog.getWindow().findViewById(R.id.ok)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						// Status 200 asks the app's load listener, if one is set, to reload. 201,
						// 202 and 501 show their toasts, while other statuses and failures only
						// close the loading dialog.
						dialog.dismiss();
						String IMEI = mMainActivity.mBoxInfo.getIMEI_id();
						String ACCOUNT = Utils.getUserName(mMainActivity);
						TapcApp.getInstance().getHttpClient()
								.deleteBox(IMEI, ACCOUNT, new Callback() {
									@Override
									public void onSuccess(Object t) {
										mLoadingDialog.dismiss();
										DeleteBoxResponse deleteBoxResponse = (DeleteBoxResponse) t;
										if (deleteBoxResponse.getStatus() == 200) {
											if (TapcApp.getInstance()
													.getLoadListener() != null) {
												TapcApp.getInstance()
														.getLoadListener()
														.reLoad();
											}
										} else if (deleteBoxResponse
												.getStatus() == 201) {
											Toast.makeText(
													mMainActivity,
													getString(R.string.delete_fail),
													Toast.LENGTH_SHORT).show();
										} else if (deleteBoxResponse
												.getStatus() == 202) {
											Toast.makeText(
													mMainActivity,
													getString(R.string.warn_parameter),
													Toast.LENGTH_SHORT).show();
										} else if (deleteBoxResponse
												.getStatus() == 501) {
											Toast.makeText(
													mMainActivity,
													getString(R.string.server_error),
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onStart() {
										mLoadingDialog.show();
									}

									@Override
									public void onFailure(Object t) {
										mLoadingDialog.dismiss();
									}
								});

					}
				});

	}

	@OnClick(R.id.followbox)
	protected void followBoxOnclick(View view) {
		SysUtils.startActivity(mMainActivity, ScanQRActivity.class);
	}

	@OnClick(R.id.about_box)
	protected void aboutBoxOnclick(View view) {
		SysUtils.startContentActivity(mMainActivity,
				mMainActivity.mBoxInfo.getIMEI_id(), BoxInfoActivity.class);
	}

	@OnClick(R.id.check_version)
	protected void checkVersionOnclick(View view) {
		this.getRemoteVersion();
	}

	@OnClick(R.id.check_MCUversion)
	protected void checkMCUVersionOnclick(View view) {
		this.getMCURemoteVersion();
	}

	@OnClick(R.id.help)
	protected void helpOnclick(View view) {
		SysUtils.startActivity(mMainActivity, HelpActivity.class);
	}

	@OnClick(R.id.setting_weixinshare)
	protected void weixinshareOnclick(View view) {
		// Fetches the share URL for the fixed key "tapc". On 200 it builds a web page message with
		// title, description and the share_logo thumbnail and sends it to a chat session, using
		// the current time in milliseconds as the transaction id. On 201, 401 or 501 it shows a
		// toast.
		TapcApp.getInstance().getHttpClient()
				.getShareWebSite("tapc", new Callback() {
					@Override
					public void onSuccess(Object t) {
						GetShareWebSiteResponse getShareWebSiteResponse = (GetShareWebSiteResponse) t;
						if (getShareWebSiteResponse.getStatus() == 200) {
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = getShareWebSiteResponse
									.getResponse();
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = getResources().getString(
									R.string.aimai_share_product);
							msg.description = getResources().getString(
									R.string.aimai_share_product_description);
							Bitmap thumb = BitmapFactory.decodeResource(
									getResources(), R.drawable.share_logo);
							msg.setThumbImage(thumb);

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = String.valueOf(System
									.currentTimeMillis());
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
						} else if (getShareWebSiteResponse.getStatus() == 201) {
							Toast.makeText(
									mMainActivity,
									getString(R.string.get_sharewebsite_fail),
									Toast.LENGTH_SHORT).show();
						} else if (getShareWebSiteResponse.getStatus() == 401) {
							Toast.makeText(mMainActivity,
									getString(R.string.warn_parameter),
									Toast.LENGTH_SHORT).show();
						} else if (getShareWebSiteResponse.getStatus() == 501) {
							Toast.makeText(mMainActivity,
									getString(R.string.server_error),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Object t) {
					}
				});

	}

	@OnClick(R.id.user_portrait)
	public void onUserPortrait(View v) {
		// Only admins may change the portrait, and mAdmin is true only after the verify reply
		// returns 200.
		if (mAdmin) {
			Portrait.showSelectPortraitDialog(this, R.id.setting_main);
		} else {
			Toast.makeText(mMainActivity,
					getString(R.string.no_right_owner_portrait),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the bitmap stored under "data" in the result extras, compresses it to PNG, encodes it
	 * as Base64 with DEFAULT flags, and sends it with a null name through modifyOwner. Nothing
	 * happens if the extras are null.
	 */
	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		final Owner owner = mMainActivity.mBoxInfo.getOwner();
		if (extras != null) {
			final Bitmap photo = extras.getParcelable("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
			String portrait = new String(Base64.encode(baos.toByteArray(),
					Base64.DEFAULT));
			TapcApp.getInstance()
					.getHttpClient()
					.modifyOwner(
							Utils.getToken(mMainActivity),
							mMainActivity.mBoxInfo.getIMEI_id(),
							null,
							portrait,
							new Callback() {
								@Override
								public void onSuccess(Object t) {
									mLoadingDialog.dismiss();
									ModifyOwnerResponse modifyOwnerResponse = ((ModifyOwnerResponse) t);
									// Only on status 200 is the new photo shown, rounded and
									// scaled like initPortrait's. The old URL's disk entry is
									// cleared before owner.setPortrait stores the server's new
									// value, and reloadBoxInfo gets null so the box name is kept.
									if (modifyOwnerResponse.getStatus() == 200) {
										Bitmap bitmap = Portrait
												.toRoundBitmap(photo);

										Bitmap defaultBitmap = BitmapFactory
												.decodeResource(getResources(),
														R.drawable.system_profile);
										bitmap = Portrait.zoomImg(bitmap,
												defaultBitmap.getWidth(),
												defaultBitmap.getHeight());
										mUserportrait.setImageBitmap(bitmap);
										BitmapUtils bitmapUtils = new BitmapUtils(
												mMainActivity);
										bitmapUtils.clearDiskCache(com.garbevan.box.dto.net.UrlConsts.URL_GEN_PORTRAIT
												+ owner.getPortrait());
										owner.setPortrait(modifyOwnerResponse
												.getResponse());
										reloadBoxInfo(owner, null);
										Toast.makeText(
												mMainActivity,
												getString(R.string.update_portrait_success),
												Toast.LENGTH_SHORT).show();

									} else {
										Toast.makeText(
												mMainActivity,
												getString(R.string.update_portrait_failure),
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onStart() {
									mLoadingDialog.show();
								}

								@Override
								public void onFailure(Object t) {
									mLoadingDialog.dismiss();
								}
							});
		}

	}

	@OnClick(R.id.signout)
	protected void signOutOnclick(View view) {
		// Account and channel id are read when the button is pressed and captured for the logout
		// callback.
		final String ACCOUNT = Utils.getUserName(mMainActivity);
		final String CHANNELID = Utils.getCHANNELID(mMainActivity);
		View outerView = LayoutInflater.from(mMainActivity).inflate(
				R.layout.warn_dialog, null);
		final Dialog dialog = new Dialog(mMainActivity, R.style.CommonDialog);
		dialog.show();
		dialog.getWindow().setContentView(outerView);

		((TextView) dialog.getWindow().findViewById(R.id.content))
				.setText(getResources().getString(R.string.sign_out_warn));

		dialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						dialog.dismiss();
					}
				});
		dialog.getWindow().findViewById(R.id.ok)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						dialog.dismiss();
						TapcApp.getInstance()
								.getHttpClient()
								.logout(ACCOUNT, CHANNELID, new Callback() {
									@Override
									public void onSuccess(Object t) {
										mLoadingDialog.dismiss();
										LogoutResponse logoutResponse = (LogoutResponse) t;
										// On 200 the welcome screen starts, token data is cleared
										// and MainActivity is removed from the app's stack.
										if (logoutResponse.getStatus() == 200) {
											SysUtils.startActivity(
													mMainActivity,
													WelcomeActivity.class);
											Utils.clearTokenData(mMainActivity);
											TapcApp.getInstance().popActivity(
													mMainActivity);
										} else if (logoutResponse.getStatus() == 201) {
											Toast.makeText(mMainActivity,
													getString(R.string.logout_fail),
													Toast.LENGTH_SHORT).show();
										} else if (logoutResponse.getStatus() == 202) {
											Toast.makeText(mMainActivity,
													getString(R.string.warn_parameter),
													Toast.LENGTH_SHORT).show();
										} else if (logoutResponse.getStatus() == 501) {
											Toast.makeText(mMainActivity,
													getString(R.string.server_error),
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onStart() {
										mLoadingDialog.show();
									}

									@Override
									public void onFailure(Object t) {
										mLoadingDialog.dismiss();
									}
								});
					}
				});
	}

	/**
	 * Fetches the app's remote version and passes its name, code, description and download link to
	 * a new AutoUpdate with the final flag true; no version comparison is made here.
	 */
	private void getRemoteVersion() {
		TapcApp.getInstance().getHttpClient().getRemotion(new Callback() {
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				RemoteDTO remotiondata = ((RemotionResponse) t).getResponse();
				int remoteVersion = remotiondata.getVersionCode();
				Log.i("update", "结果remoteVersion=" + remoteVersion);
				new AutoUpdate(mMainActivity,
						remotiondata.getVersionName(),
						remotiondata.getVersionCode(),
						remotiondata.getDescription(),
						remotiondata.getDownload(), true);

			}

			@Override
			public void onStart() {
				mLoadingDialog.show();
			}

			@Override
			public void onFailure(Object t) {
				mLoadingDialog.dismiss();
			}
		});
	}

	private void getMCURemoteVersion() {
		// The box version string is parsed as one integer: shifting right by 8 gives the value
		// sent as versionName, and the low byte is versionCode. For example "515" is 0x0203,
		// giving 2 and 3. A non-numeric version throws NumberFormatException.
		int version = Integer.valueOf(mMainActivity.mBoxInfo.getVersion());
		final int versionName = version >> 8;
		final int versionCode = version & 0xff;
		TapcApp.getInstance().getHttpClient()
				.getMCURemotion(String.valueOf(versionName), new Callback() {
					@Override
					public void onSuccess(Object t) {
						mLoadingDialog.dismiss();
						MCURemoteDTO mCURemoteDTO = ((MCURemotionResponse) t)
								.getResponse();
						String mcuVersion = mCURemoteDTO.getVersionCode();
						String mcuname = mCURemoteDTO.getVersionName();
						Log.i("update", "结果mcuremoteVersion=" + mcuVersion);
						// Newer means the remote code is greater than the local low byte. With
						// local 3, a remote "4" shows mcu_version_new and a remote "3" shows
						// mcu_version_latest.
						if (versionCode < Integer.valueOf(mCURemoteDTO
								.getVersionCode())) {
							Toast.makeText(
									mMainActivity,
									String.format(mMainActivity
											.getString(R.string.mcu_version_new),
											mcuname, mcuVersion),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									mMainActivity,
									String.format(mMainActivity
											.getString(R.string.mcu_version_latest),
											versionName, versionCode),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onStart() {
						mLoadingDialog.show();
					}

					@Override
					public void onFailure(Object t) {
						mLoadingDialog.dismiss();
					}
				});
	}

	/**
	 * For each entry in mBoxInfos whose IMEI matches the selected box, writes the owner, and the
	 * name when it is non-null, to both that entry and mBoxInfo, and reloads the portrait.
	 */
	private void reloadBoxInfo(Owner owner, String name) {
		for (int i = 0; i < mMainActivity.mBoxInfos.size(); i++) {
			BoxInfo boxInfo = mMainActivity.mBoxInfos.get(i);
			if (mMainActivity.mBoxInfo.getIMEI_id().equals(
					boxInfo.getIMEI_id())) {
				mMainActivity.mBoxInfo.setOwner(owner);
				mMainActivity.mBoxInfos.get(i).setOwner(owner);
				initPortrait(owner.getPortrait());
				if (name != null) {
					mMainActivity.mBoxInfo.setName(name);
					mMainActivity.mBoxInfos.get(i).setName(name);
				}
			}
		}
	}

	/**
	 * Reloads the portrait only when it is non-null and differs from the stored owner portrait,
	 * and updates the name label only when username is non-null.
	 */
	private void refresh(String portrait, String username) {
		if (portrait != null
				&& !mMainActivity.mBoxInfo.getOwner().getPortrait()
						.equals(portrait)) {
			initPortrait(portrait);
		}
		if (username != null) {
			mName.setText(String.format(getString(R.string.box_name), username));
		}
	}

	/**
	 * Background check started on each resume. It skips when no box is selected, otherwise it
	 * parses the version and starts the request, and the callback updates the badge.
	 */
	class GetMCUVersionThread extends Thread {
		@Override
		public void run() {
			if (mMainActivity.mBoxInfo != null) {
				int version = Integer.valueOf(mMainActivity.mBoxInfo
						.getVersion());
				// Masking with 0xff00 before the shift keeps only the second byte, so 515 (0x0203)
				// gives versionName 2 and versionCode 3.
				final int versionName = (version & 0xff00) >> 8;
				final int versionCode = version & 0xff;
				TapcApp.getInstance()
						.getHttpClient()
						.getMCURemotion(String.valueOf(versionName),
								new Callback() {
									@Override
									public void onSuccess(Object t) {
										MCURemoteDTO mCURemoteDTO = ((MCURemotionResponse) t)
												.getResponse();
										String mcuVersion = mCURemoteDTO
												.getVersionCode();
										Log.i("update", "结果mcuremoteVersion="
												+ mcuVersion);
										// A higher remote code shows a "New" badge at center
										// right, anything else hides it, and a failure leaves the
										// badge unchanged.
										if (versionCode < Integer
												.valueOf(mCURemoteDTO
														.getVersionCode())) {
											if (mBadgeMCUView != null) {
												mBadgeMCUView.setText("New");
												mBadgeMCUView
														.setBadgePosition(BadgeView.POSITION_CENTER_RIGHT);
												mBadgeMCUView.show();
											}
										} else if (mBadgeMCUView != null) {
											mBadgeMCUView.hide();
										}
									}

									@Override
									public void onStart() {
									}

									@Override
									public void onFailure(Object t) {
									}
								});
			}
		}
	}
}
