/*
 * Runs a small state machine on the main looper that pairs camera frame requests with replies from
 * a separate decode thread. mState gates every reply. Frames are asked for one at a time: one at
 * start, then one more after each decode_failed, so the decode thread never has a backlog from
 * this loop. Once a Result arrives, or after pausePreviewAndDecode or quitSynchronously, later
 * replies change nothing until restartPreviewAndDecode moves the state back to PREVIEW.
 */
package com.garbevan.box.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.garbevan.box.R;
import com.garbevan.box.activity.ScanQRActivity;
import com.garbevan.box.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * Drives the scan loop on the main thread: asks the camera for a frame, lets the DecodeThread decode
 * it, asks for the next frame when nothing was found, and hands a found code to
 * ScanQRActivity.handleDecode. After a code is found the loop waits for restartPreviewAndDecode.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * PREVIEW means a frame request or decode is outstanding. SUCCESS means paused and waiting for
	 * restartPreviewAndDecode. DONE is set only by quitSynchronously and is never left, because
	 * restartPreviewAndDecode acts only from SUCCESS.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ScanQRActivity mActivity;
	private final DecodeThread mDecodeThread;
	private State mState;

	public CaptureActivityHandler(ScanQRActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		mActivity = activity;
		mDecodeThread = new DecodeThread(this, decodeFormats, characterSet);
		mDecodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and do
		// the first start.
		mState = State.SUCCESS;
		// getHandler inside this call blocks until the decode thread has created its handler, so
		// construction waits for that thread's looper setup.
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// Focuses again and again while scanning.
			if (mState == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.decode_succeeded:
			// A result that comes in after pausePreviewAndDecode is dropped.
			if (mState == State.PREVIEW) {
				mState = State.SUCCESS;
				mActivity.handleDecode((Result) message.obj, null);
			}
			break;
		case R.id.decode_failed:
			if (mState == State.PREVIEW) {
				// Each failure asks for exactly one more frame, keeping a single frame in flight
				// between the camera and the decoder.
				CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the loop for good: stops the preview, ends the DecodeThread and waits for it, and drops
	 * results still queued.
	 */
	public void quitSynchronously() {
		mState = State.DONE;
		CameraManager.get().stopPreview();
		// The quit message ends the decode looper. join then waits for the thread to end, and an
		// interrupt during the wait is flagged again on the current thread rather than lost.
		Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			mDecodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Replies the decode thread posted before it quit may still be queued. Removing them is a
		// second guard next to the DONE check.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/**
	 * Stops the preview and asks for no more frames until restartPreviewAndDecode.
	 */
	public void pausePreviewAndDecode() {
		// SUCCESS rather than DONE keeps the loop resumable. A frame already being decoded may
		// still report back, and the PREVIEW checks drop that reply.
		mState = State.SUCCESS;
		CameraManager.get().stopPreview();
	}

	/**
	 * Starts the preview if needed and asks for the next frame to decode. Does nothing while a scan
	 * is already running.
	 */
	public void restartPreviewAndDecode() {
		if (mState == State.SUCCESS) {
			mState = State.PREVIEW;
			CameraManager.get().startPreview();
			CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			mActivity.drawViewfinder();
		}
	}
}
