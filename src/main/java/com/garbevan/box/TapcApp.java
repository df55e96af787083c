/*
 * Keeps process-wide state in an Application subclass: one HTTP client, a re-login flag, three
 * listener slots and a stack of open activities. onCreate stores the instance for getInstance and
 * builds the client. It then starts the Baidu push service and keeps Config.isConnected current
 * through checkNetwork and a connectivity broadcast receiver. Activities are added with
 * pushActivity; the pop methods finish them and take them off the stack from the top down.
 * arriveMessage saves an incoming chat message in MessageDB under the current user's id.
 */
package com.garbevan.box;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.util.LogUtils;
import com.garbevan.box.db.ChatMessage;
import com.garbevan.box.db.MessageDB;
import com.garbevan.box.db.User;
import com.garbevan.box.dto.net.MyHttpCilent;
import com.garbevan.box.dto.net.MyHttpCilentImpl;
import com.garbevan.box.listener.AnimationListener;
import com.garbevan.box.listener.UpdateListener;
import com.garbevan.box.utils.Utils;

import java.util.Stack;

public class TapcApp extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static TapcApp instance;
	private MyHttpCilent http;
	private boolean relogin = false;
	private UpdateListener updatelistener = null;
	private UpdateListener loadlistener = null;
	private AnimationListener animationlistener = null;
	public static Activity currentActivity;
	/**
	 * Created on the first pushActivity call. The pop methods and currentActivity all work on this
	 * one static stack.
	 */
	private static Stack activityStack;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		this.http = new MyHttpCilentImpl(this);
		PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY, "YOUR_BAIDU_API_KEY");
		// Run once before the receiver is registered, so Config.isConnected is valid from startup
		// and not only after the first connectivity change.
		checkNetwork();
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checkNetwork();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) TapcApp.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that an active network exists, at startup and again on each connectivity
		// change.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			Config.isConnected = true;
		} else {
			Config.isConnected = false;
		}
	}

	public MyHttpCilent getHttpClient() {
		return this.http;
	}

	public static TapcApp getInstance() {
		return instance;
	}

	public boolean getReLogin() {
		return this.relogin;
	}

	public void setReLogin(boolean value) {
		this.relogin = value;
	}

	// 回调处理
	public void setUpdateListener(UpdateListener listener) {
		this.updatelistener = listener;
	}

	public UpdateListener getUpdateListener() {
		return this.updatelistener;
	}

	// 回调处理
	public void setLoadListener(UpdateListener listener) {
		this.loadlistener = listener;
	}

	public UpdateListener getLoadListener() {
		return this.loadlistener;
	}

	public void setAnimationListener(AnimationListener listener) {
		this.animationlistener = listener;
	}

	public AnimationListener getAnimationListener() {
		return this.animationlistener;
	}

	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack();
		}
		activityStack.add(activity);
	}

	/**
	 * Needs at least one pushed activity. If the stack is null or empty, lastElement fails before
	 * the null check is reached.
	 */
	public void popActivity() {
		Activity activity = (Activity) activityStack.lastElement();
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * Finishes the activity even when it was never pushed; in that case remove leaves the stack
	 * unchanged.
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	public Activity currentActivity() {
		if (activityStack != null && !activityStack.isEmpty()) {
			return (Activity) activityStack.lastElement();
		}
		return null;
	}

	/**
	 * Each pass finishes and removes the current top activity, so the loop always moves toward an
	 * empty stack. Example: stack [Main, A, B] with cls Main finishes B, then A, and stops at
	 * Main. If no activity of class cls is on the stack, every activity is finished.
	 */
	public void popAllActivityExceptOne(Class cls) {
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}

			if (activity.getClass().equals(cls)) {
				break;
			}

			LogUtils.e("popActivity " + activity.getClass().toString());
			popActivity(activity);
		}
	}

	/**
	 * Works like popAllActivityExceptOne, but stops at the first activity from the top whose class
	 * is either cls1 or cls2.
	 */
	public void popAllActivityExceptTwo(Class cls1, Class cls2) {
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}

			if (activity.getClass().equals(cls1)) {
				break;
			}

			if (activity.getClass().equals(cls2)) {
				break;
			}

			LogUtils.e("popActivity " + activity.getClass().toString());
			popActivity(activity);
		}
	}

	public void popAllActivity() {
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}

			LogUtils.e("popActivity " + activity.getClass().toString());
			popActivity(activity);
		}
	}

	/**
	 * Builds the user from the stored username and channel id on each call. A fresh MessageDB is
	 * opened for the single add and closed right after it.
	 */
	public void arriveMessage(ChatMessage chatMessage) {
		User curUser = new User(Utils.getUserName(TapcApp.this),
				Utils.getCHANNELID(TapcApp.this), null, 0, 0);
		if (curUser != null) {
			MessageDB dbHelper = new MessageDB(TapcApp.this);
			dbHelper.add(curUser.getUserId(), chatMessage);
			dbHelper.close();
		}
	}

}
