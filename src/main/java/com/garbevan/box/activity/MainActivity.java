/*
 * Main tabbed screen shown after login: it loads the user's box list with the stored token, picks
 * a current box, and swaps one of four fragments into group_content as the radio tabs change. A
 * "start" extra may carry a message code and an IMEI that choose the first tab and box, and both
 * are cleared once used. While resumed it registers mLoadListener with TapcApp, so reload,
 * refresh, motor and message events either switch tabs or are passed on to TapcApp's update
 * listener. It also asks for the remote app version at start and needs a double back press to
 * exit.
 */
package com.garbevan.box.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.garbevan.box.AutoUpdate;
import com.garbevan.box.Config;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.adapter.BoxAdapter;
import com.garbevan.box.base.BackHandledFragment;
import com.garbevan.box.base.BackHandledInterface;
import com.garbevan.box.dialog.LoadingDialog;
import com.garbevan.box.dto.RemoteDTO;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.BoxInfoListResponse;
import com.garbevan.box.dto.response.BoxInfoResponse;
import com.garbevan.box.dto.response.RemotionResponse;
import com.garbevan.box.entity.BoxInfo;
import com.garbevan.box.listener.AnimationListener;
import com.garbevan.box.listener.UpdateListener;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;

import java.util.ArrayList;

/**
 * The Class MainActivity.
 */
public class MainActivity extends FragmentActivity implements BackHandledInterface{

	/** The Constant TAB_HOME. */
	public static final int TAB_HOME = 0;
	
	/** The Constant TAB_HISTORY. */
	public static final int TAB_HISTORY = 1;
	
	/** The Constant TAB_DISCOVERY. */
	public static final int TAB_DISCOVERY = 2;
	
	/** The Constant TAB_SETTING. */
	public static final int TAB_SETTING = 3;
	
	/** The m main group. */
	@ViewInject(R.id.main_tab_group)
	private RadioGroup mMainGroup;
	
	/** The m fragment manager. */
	protected FragmentManager mFragmentManager;
	
	/** The Data. */
	public ArrayList<BoxInfo> mBoxInfos = new ArrayList<BoxInfo>();
	BoxAdapter mBoxAdapter = null;
	Boolean bExpand_shrink = false;
	
	/** The m home btn. */
	@ViewInject(R.id.main_tab_home)
	private RadioButton mHomeBtn;
	
	/** The m history btn. */
	@ViewInject(R.id.main_tab_history)
	private RadioButton mHistoryBtn;
	
	/** The m discovery btn. */
	@ViewInject(R.id.main_tab_discovery)
	private RadioButton mDiscoveryBtn;
	
	/** The m setting btn. */
	@ViewInject(R.id.main_tab_setting)
	private RadioButton mSettingBtn;
	
	/**
	 * The currently selected box stays null until the list first loads, which is why the listener
	 * methods return early on null.
	 */
	public BoxInfo mBoxInfo = null;
	

	/**
	 * Time in milliseconds of the last back press that showed the exit warning, where 0 means
	 * there has been none yet.
	 */
	private long exitTime = 0;
	private LoadingDialog mLoadingDialog;
	private Animation mAnimation;
	private String mImei;
	private String mMsg;
	/**
	 * Fragment that gets the first chance to consume the back key, set by fragments through
	 * setSelectedFragment.
	 */
	private BackHandledFragment mBackHandedFragment;
	
	@Override
	public void setSelectedFragment(BackHandledFragment backHandledFragment) {
		this.mBackHandedFragment = backHandledFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		
		// A new BitmapUtils instance is used only to clear the image cache each time this screen
		// is created.
		BitmapUtils mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.clearCache();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		mFragmentManager = getSupportFragmentManager();
		
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh);
		mAnimation.setFillAfter(false);
		mAnimation.setFillBefore(false);
		LinearInterpolator linearInterpolator=new LinearInterpolator();
		mAnimation.setInterpolator(linearInterpolator);
		mLoadingDialog = new LoadingDialog(this);
		// The "start" bundle is optional, and without it mMsg and mImei stay null, so the home tab
		// opens with the first box.
		Bundle bundle = getIntent().getBundleExtra("start");
		if(bundle != null){
			mMsg = bundle.getString("msg");
			mImei = bundle.getString("imei");
		}
		getBoxInfolist();
		getRemoteVersion();
	}

	private void getBoxInfolist() {
		TapcApp.getInstance().getHttpClient().getBoxInfoList(Utils.getToken(this), new Callback() {
			
			@Override
			public void onSuccess(Object result) {
				BoxInfoListResponse boxInfoListResponse = (BoxInfoListResponse) result;
				if (boxInfoListResponse.getStatus() == 200) {
					// The old list is emptied and the field is then pointed at the server's list,
					// so later code sees only the new boxes.
					mBoxInfos.clear();
					mBoxInfos = boxInfoListResponse.getResponse();
					if (mBoxInfos.isEmpty()) {
						//跳转到添加设备页面
						TapcApp.getInstance().setLoadListener(null);
						SysUtils.startActivity(MainActivity.this, AddBoxActivity.class);
						finish();
					} else {
						initBoxView();
						// mMsg is parsed as an integer and compared with three Config codes; for
						// example, if it equals Config.MSG_BATTERY_LOW the setting tab opens with
						// the "message" argument, while null or any other code opens home.
						if(null != mMsg && (Integer.valueOf(mMsg) == Config.MSG_CONFIG_SET || Integer.valueOf(mMsg) == Config.MSG_CONFIG_RESET || Integer.valueOf(mMsg) == Config.MSG_BATTERY_LOW)) {
							mMainGroup.check(R.id.main_tab_setting);
							// check() may already have triggered onCheckedChanged, and this later
							// replace makes sure the SettingFragment that ends up visible carries
							// the "message" argument.
							replaceFragment(R.id.group_content, Fragment.instantiate(MainActivity.this, SettingFragment.class.getName()), "message");
						} else {
							mMainGroup.check(R.id.main_tab_home);
							replaceFragment(R.id.group_content, Fragment.instantiate(MainActivity.this, HomeFragment.class.getName()), null);
						}
						// Clearing the push data here means a later reLoad picks the first box and
						// the home tab instead of repeating the push target.
						mMsg = null;
						mImei = null;
					}
				} else if (boxInfoListResponse.getStatus() == 301) {
					Toast.makeText(MainActivity.this, getString(R.string.warn_access), Toast.LENGTH_SHORT).show();
				} else if (boxInfoListResponse.getStatus() == 401) {
					Toast.makeText(MainActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
				} else if (boxInfoListResponse.getStatus() == 501) {
					Toast.makeText(MainActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(Object failureMessage) {
				Toast.makeText(MainActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			}
		});
	}


	private void initBoxView() {
		// The caller only gets here with a non-empty list; the first box is the default when no
		// IMEI was given or none matches it.
		mBoxInfo = mBoxInfos.get(0);
		if(mImei != null) {
			//表示推送过来的信息
			for(BoxInfo boxInfo: mBoxInfos) {
				if(boxInfo.getIMEI_id().equals(mImei)) {
					mBoxInfo = boxInfo;
					Log.e("initBoxView", " " +mImei);
					break;
				}
			}
		} 
	}
	
	private void initBox(BoxInfo boxInfo) {
		LogUtils.e("BoxInfo-" + boxInfo.getIMEI_id() + "-" + boxInfo.getName());
		boxInfo.getName();
	}
	
	/**
	 * Every fragment gets a "MESSAGE" argument, which is null for ordinary tab switches.
	 * commitAllowingStateLoss lets this run from network callbacks even after the activity state
	 * was saved, though the change may then not survive a restore.
	 */
	public void replaceFragment(int viewId, Fragment fragment, String msg) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("MESSAGE", msg);
		fragment.setArguments(bundle);
		ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
		ft.replace(viewId, fragment);
		ft.commitAllowingStateLoss();
	}
	@OnRadioGroupCheckedChange(R.id.main_tab_group)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each switch builds a new fragment instance, so no fragment is reused between tabs.
		switch (checkedId) {
		case R.id.main_tab_home:
			replaceFragment(R.id.group_content, Fragment.instantiate(this, HomeFragment.class.getName()), null);
			break;
		case R.id.main_tab_history:
			replaceFragment(R.id.group_content, Fragment.instantiate(this, HistoryFragment.class.getName()), null);
			break;
		case R.id.main_tab_discovery:
			replaceFragment(R.id.group_content, Fragment.instantiate(this, DiscoveryFragment.class.getName()), null);
			break;
		case R.id.main_tab_setting:
			replaceFragment(R.id.group_content, Fragment.instantiate(this, SettingFragment.class.getName()), null);
			break;
		default:
			break;
		}
	}


	/**
	 * mBoxInfo must already be set. A 200 reply replaces it with the fresh copy and passes its
	 * IMEI to the update listener, while 201 recreates the activity, which reloads the box list
	 * from scratch.
	 */
	protected void refreshBox(View view) {
		String token = Utils.getToken(this);
		if (token != null) {
			TapcApp.getInstance().getHttpClient().getBoxInfo(Utils.getToken(this), mBoxInfo.getIMEI_id(), new Callback() {
				
				@Override
				public void onSuccess(Object clientResponse) {
					BoxInfoResponse boxInfoResponse =  (BoxInfoResponse) clientResponse;
					if (boxInfoResponse.getStatus() == 200) {
						mBoxInfo = boxInfoResponse.getResponse();
						if(TapcApp.getInstance().getUpdateListener() != null) {
							TapcApp.getInstance().getUpdateListener().reFresh(mBoxInfo.getIMEI_id());
						}
					} else if(boxInfoResponse.getStatus() == 201) {
						//重新加载
						recreate();
						Toast.makeText(MainActivity.this, getString(R.string.box_notbelong), Toast.LENGTH_SHORT).show();
					}else if (boxInfoResponse.getStatus() == 301) {
						Toast.makeText(MainActivity.this, getString(R.string.warn_access), Toast.LENGTH_SHORT).show();
					} else if (boxInfoResponse.getStatus() == 401) {
						Toast.makeText(MainActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
					} else if (boxInfoResponse.getStatus() == 501) {
						Toast.makeText(MainActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFailure(Object failureMessage) {
				}
			});
		}
	}
	
	
	/**
	 * Registered with TapcApp in onResume, each event method first makes sure the right tab is
	 * showing, and only when it already is does it pass the event to the update listener held by
	 * TapcApp.
	 */
	UpdateListener mLoadListener = new UpdateListener() {
		
	
		@Override
		public void reLoad() {
			getBoxInfolist();
		
		}
		
		@Override
		public void reLogin() {
			
		}

		@Override
		public void reFresh(String deviceId) {
			// Until the box list has loaded there is no current box, and the list shows the latest state.
			if (mBoxInfo == null) return;
			// Off the home tab, the pushed device becomes the current box if it is in the list
			// (the last match wins, since the loop has no break); home is then selected and
			// rebuilt explicitly, and an unknown id keeps the current box.
			if( mMainGroup.getCheckedRadioButtonId() != R.id.main_tab_home) {
				if(!mBoxInfo.getIMEI_id().equals(deviceId)) {
					for(BoxInfo boxInfo : mBoxInfos) {
						if(boxInfo.getIMEI_id().equals(deviceId)) {
							mBoxInfo = boxInfo;
						}
					}
				}
				mMainGroup.check(R.id.main_tab_home);
				onCheckedChanged(mMainGroup, R.id.main_tab_home);
			} else {
				if(TapcApp.getInstance().getUpdateListener() != null) {
					TapcApp.getInstance().getUpdateListener().reFresh(deviceId);
				}
			}
			
		}

		@Override
		public void motor(int progress, String deviceId) {
			if (mBoxInfo == null) return;
			// This uses the same tab switch as reFresh, and the progress value reaches the update
			// listener only when the home tab is already showing.
			if( mMainGroup.getCheckedRadioButtonId() != R.id.main_tab_home) {
				if(!mBoxInfo.getIMEI_id().equals(deviceId)) {
					for(BoxInfo boxInfo : mBoxInfos) {
						if(boxInfo.getIMEI_id().equals(deviceId)) {
							mBoxInfo = boxInfo;
						}
					}
				}
				mMainGroup.check(R.id.main_tab_home);
				onCheckedChanged(mMainGroup, R.id.main_tab_home);
			} else {
				if(TapcApp.getInstance().getUpdateListener() != null) {
					TapcApp.getInstance().getUpdateListener().motor(progress, deviceId);
				}
			}
			
		}

		@Override
		public void message(String deviceId) {
			if (mBoxInfo == null) return;
			// Message events target the setting tab instead and rebuild SettingFragment with the
			// "message" argument.
			if( mMainGroup.getCheckedRadioButtonId() != R.id.main_tab_setting) {
				if(!mBoxInfo.getIMEI_id().equals(deviceId)) {
					for(BoxInfo boxInfo : mBoxInfos) {
						if(boxInfo.getIMEI_id().equals(deviceId)) {
							mBoxInfo = boxInfo;
						}
					}
				}
				mMainGroup.check(R.id.main_tab_setting);
				replaceFragment(R.id.group_content, Fragment.instantiate(MainActivity.this, SettingFragment.class.getName()), "message");
			} else {
				if(TapcApp.getInstance().getUpdateListener() != null) {
					TapcApp.getInstance().getUpdateListener().message(deviceId);
				}
			}
		}
	};

	
	AnimationListener mAnimationListener = new AnimationListener() {
		
		@Override
		public void stopAnimation() {
		
		}
		
		@Override
		public void startAnimation() {
		
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		PushManager.resumeWork(getApplicationContext());
		TapcApp.getInstance().setLoadListener(mLoadListener);
		TapcApp.getInstance().setAnimationListener(mAnimationListener);
		// An AddBoxActivity still recorded as current is popped from TapcApp's activity stack
		// before this one is pushed and made current.
		if (TapcApp.currentActivity != null && TapcApp.currentActivity instanceof AddBoxActivity) {
			//将当前正在展示的activity中止掉
			TapcApp.getInstance().popActivity(TapcApp.currentActivity);
		}
		TapcApp.getInstance().pushActivity(this);
		TapcApp.currentActivity = this;
		//cancel闹钟
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// AlarmManager.cancel removes a pending broadcast only when its intent matches, so this
		// action and request code 0 must match the ones used when the alarm was set.
		Intent intent = new Intent("ELITOR_CLOCK");
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
		am.cancel(sender);
		//没有连接，跳转连接
		if (!Config.isConnected) {
			SysUtils.startActivity(this, NetWorkConnectActivity.class);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TapcApp.getInstance().popActivity(this);
		// Listeners are cleared only if they are still this activity's own, so a newer activity's
		// registration isn't wiped.
		if (TapcApp.getInstance().getLoadListener() == mLoadListener) {
			TapcApp.getInstance().setLoadListener(null);
		}
		if (TapcApp.getInstance().getAnimationListener() == mAnimationListener) {
			TapcApp.getInstance().setAnimationListener(null);
		}
		LogUtils.e("onDestroy");
		TapcApp.currentActivity = null;
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.e("onStop");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A fragment that consumes back stops everything here. Otherwise exit needs a double
			// press: a press at 10000 ms warns and records the time, a second at 11500 ms (1500 ≤
			// 2000) finishes and ends the process, and one at 12500 ms would warn again. Because
			// exitTime starts at 0, the first press always warns.
			if(mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()){
				if (System.currentTimeMillis() - exitTime > 2000) {
		            Toast.makeText(getApplicationContext(), getString(R.string.exit_warning), Toast.LENGTH_SHORT).show();
		            exitTime = System.currentTimeMillis();
		        } else {
		        	finish();
		        	System.exit(0);
		        }
			}
	        // Back-key down events are always consumed here, whether or not a fragment handled
	        // them.
	        return true;
	    }
		
	    return super.onKeyDown(keyCode, event);
	}
	
	private void getRemoteVersion() {
		TapcApp.getInstance().getHttpClient().getRemotion(new Callback() {
			
			@Override
			public void onSuccess(Object clientResponse) {
				RemotionResponse response = (RemotionResponse) clientResponse;
				// The version code, name, description and download link from the reply are handed
				// to a new AutoUpdate, which is constructed here and not kept.
				RemoteDTO remoteDTO = response.getResponse();
				int versionCode = remoteDTO.getVersionCode();
					String description = remoteDTO.getDescription();
					String download = remoteDTO.getDownload();
					String versionName = remoteDTO.getVersionName();
					new AutoUpdate(MainActivity.this, versionName, versionCode, description, download, false);
			}
			
			@Override
			public void onStart() {
			
			}
			
			@Override
			public void onFailure(Object failureMessage) {
			
			}
		});
	}
}
