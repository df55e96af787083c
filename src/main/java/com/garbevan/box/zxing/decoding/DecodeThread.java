/*
 * Owns the thread that decodes frames. The constructor builds the hint map, run() creates a
 * DecodeHandler on this thread's looper, and getHandler passes that handler to other threads. A
 * CountDownLatch orders the two sides, since the main thread may ask for the handler before run()
 * has reached it.
 */
package com.garbevan.box.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Thread with its own looper on which the preview frames are decoded, away from the main thread.
 */
final class DecodeThread extends Thread {

	private final CaptureActivityHandler mActivityHandler;
	private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
	/**
	 * Counted down once in run() after mHandler is set. Returning from await therefore also makes
	 * that write visible to the waiting thread.
	 */
	private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
	private Handler mHandler;

	DecodeThread(CaptureActivityHandler activityHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		mActivityHandler = activityHandler;
		// Without given formats only QR codes are looked for: the boxes carry QR codes.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			// A fresh Vector is built so that the default is never written into an empty vector
			// the caller passed.
			decodeFormats = new Vector<>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		mHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			mHints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/**
	 * The handler of this thread's looper; waits until run() has created it.
	 */
	Handler getHandler() {
		try {
			mHandlerInitLatch.await();
		} catch (InterruptedException e) {
			// If interrupted before run() has set the handler, this returns null with the
			// interrupt flag restored.
			Thread.currentThread().interrupt();
		}
		return mHandler;
	}

	@Override
	public void run() {
		Looper.prepare();
		mHandler = new DecodeHandler(mActivityHandler, mHints);
		mHandlerInitLatch.countDown();
		Looper.loop();
	}
}
