/*
 * Keeps at most one pending FinishListener callback on the main looper. Each onActivity call
 * removes it and posts it again, so the activity finishes only after five minutes with no
 * onActivity call. shutdown removes it without reposting.
 */
package com.garbevan.box.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scan screen after five minutes without a decoded code, so the camera is not left
 * running.
 */
public final class InactivityTimer {

	/**
	 * 5 × 60 × 1000 = 300000 ms. The L suffix makes the product a long.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final FinishListener mFinishListener;

	public InactivityTimer(Activity activity) {
		mFinishListener = new FinishListener(activity);
		onActivity();
	}

	/** Starts the five minutes again. */
	public void onActivity() {
		mHandler.removeCallbacks(mFinishListener);
		mHandler.postDelayed(mFinishListener, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		mHandler.removeCallbacks(mFinishListener);
	}
}
