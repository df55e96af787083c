/*
 * Keeps one process-wide wrapper around android.hardware.Camera, created by init and returned by
 * get. The calls must run in order: init, openDriver, startPreview, then any requests, then
 * stopPreview and closeDriver. The request methods do nothing unless the camera is open and
 * previewing. Each request stores the caller's handler and message code, and its callback clears
 * the handler after a single delivery, so callers ask again for every frame or focus.
 */
package com.garbevan.box.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera for the scan screen: opens it on the preview surface, starts and stops the preview,
 * and hands single preview frames and auto focus results to the handler that asked for them.
 */
public final class CameraManager {

	/** Delay before the next auto focus request once one has finished. */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * init sets this once; get returns null until then.
	 */
	private static CameraManager cameraManager;

	private final Context mContext;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private boolean mPreviewing;
	private Handler mPreviewHandler;
	private int mPreviewMessage;
	private Handler mAutoFocusHandler;
	private int mAutoFocusMessage;

	private CameraManager(Context context) {
		// The context is held for the singleton's whole life and is read only for the screen
		// orientation.
		mContext = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera and shows its preview on the given surface. The preview size is read once
	 * here; every frame handed out later has that size.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			// Camera.open with no argument opens the first back-facing camera.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			// The sensor delivers landscape frames; a portrait screen shows them turned upright.
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mCamera.setDisplayOrientation(90);
			}
			// The default preview size from the parameters is used; nothing here changes it.
			mPreviewSize = mCamera.getParameters().getPreviewSize();
		}
	}

	public void closeDriver() {
		if (mCamera != null) {
			// Stopping first clears the pending handlers before the camera is released.
			stopPreview();
			mCamera.release();
			// Clearing the field lets a later openDriver open the camera again.
			mCamera = null;
		}
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	/**
	 * Stops the preview and drops any frame or auto focus request still waiting.
	 */
	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.stopPreview();
			mPreviewing = false;
			mPreviewHandler = null;
			mAutoFocusHandler = null;
		}
	}

	/**
	 * Asks for the next preview frame. It arrives as message {@code message} on {@code handler}, with
	 * the NV21 bytes in obj and the frame width and height in arg1 and arg2.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (mCamera != null && mPreviewing) {
			mPreviewHandler = handler;
			mPreviewMessage = message;
			// A one-shot callback fires for just the next frame. A new request replaces the
			// handler of an earlier one that is still waiting.
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	/**
	 * Starts an auto focus; when it ends, message {@code message} is sent to {@code handler} after
	 * AUTO_FOCUS_INTERVAL_MS.
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (mCamera != null && mPreviewing) {
			mAutoFocusHandler = handler;
			mAutoFocusMessage = message;
			mCamera.autoFocus(mAutoFocusCallback);
		}
	}

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override public void onPreviewFrame(byte[] data, Camera camera) {
			// Only one frame goes out per request.
			if (mPreviewHandler != null) {
				// arg1 and arg2 carry the size read in openDriver; they are not measured per
				// frame.
				mPreviewHandler.obtainMessage(mPreviewMessage, mPreviewSize.width, mPreviewSize.height, data)
						.sendToTarget();
				mPreviewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override public void onAutoFocus(boolean success, Camera camera) {
			if (mAutoFocusHandler != null) {
				// The delay spaces out focus attempts; the handler decides whether to call
				// requestAutoFocus again.
				mAutoFocusHandler.sendEmptyMessageDelayed(mAutoFocusMessage, AUTO_FOCUS_INTERVAL_MS);
				mAutoFocusHandler = null;
			}
		}
	};
}
