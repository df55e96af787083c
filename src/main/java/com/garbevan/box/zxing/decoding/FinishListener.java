/*
 * Routes three triggers to the single action of finishing the activity it was built with: a dialog
 * button click, a dialog cancel, and being run as a posted Runnable.
 */
package com.garbevan.box.zxing.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when the camera error dialog is confirmed or cancelled, and when the
 * InactivityTimer runs out.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
		Runnable {

	private final Activity mActivity;

	public FinishListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		run();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		run();
	}

	@Override
	public void run() {
		mActivity.finish();
	}
}
